/*
 * Wires the monitor repositories to a Hibernate SessionFactory. Each factory method builds a
 * repository together with a new set of converters, covering HTTP and endpoint invoke documents,
 * or generic, HTTP and endpoint rule filters. Nothing is cached between calls.
 */
package io.toro.martini.monitor;

import java.util.Arrays;

import org.hibernate.SessionFactory;

/**
 * Creates the monitor package's repositories. Each call on them must run in a transaction bound to
 * the factory's current session.
 */
public final class HibernateMonitorRepositories {

    /**
     * The private constructor keeps the class as a holder of static factory methods only.
     */
    private HibernateMonitorRepositories() {
    }

    /**
     * The invoke repository gets two converters, wrapped in one CompositeInvokeConverter, and two
     * predicate providers, one of each per document kind. A new document kind needs an entry in
     * both lists.
     */
    public static InvokeDocumentRepository invokeDocumentRepository(SessionFactory sessionFactory) {
        return new HibernateInvokeDocumentRepository(sessionFactory,
                new CompositeInvokeConverter(Arrays.asList(
                        new HttpInvokeDocumentConverter(), new EndpointInvokeDocumentConverter())),
                Arrays.asList(new HttpInvokeDocumentPredicateProvider(),
                        new EndpointInvokeDocumentPredicateProvider()));
    }

    /**
     * The rule repository gets one converter per filter kind: generic, HTTP and endpoint. A new
     * FilterRuleMetadata subclass needs its converter added to this list.
     */
    public static MonitorRuleMetadataRepository<MonitorRuleMetadata> monitorRuleMetadataRepository(
            SessionFactory sessionFactory) {
        return new HibernateMonitorRuleMetadataRepository(sessionFactory,
                new MonitorRuleMetadataConverter(Arrays.asList(new GenericFilterRuleMetadataConverter(),
                        new HttpFilterRuleMetadataConverter(), new EndpointFilterRuleMetadataConverter())));
    }
}
