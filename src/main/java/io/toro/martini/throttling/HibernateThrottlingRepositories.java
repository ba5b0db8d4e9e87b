/*
 * Builds the throttling rule repository on a session factory. It makes an invocation-rule
 * converter from the calendar and rolling converters, wraps it with converters for three kinds of
 * filter, and hands both to a Hibernate repository. Each call returns a new repository with new
 * converters.
 */
package io.toro.martini.throttling;

import io.toro.martini.monitor.EndpointFilterRuleMetadataConverter;
import io.toro.martini.monitor.GenericFilterRuleMetadataConverter;
import io.toro.martini.monitor.HttpFilterRuleMetadataConverter;
import io.toro.martini.monitor.MonitorRuleMetadataRepository;

import java.util.Arrays;

import org.hibernate.SessionFactory;

/**
 * Creates the throttling package's repository. Each call on it must run in a transaction bound to
 * the factory's current session.
 */
public final class HibernateThrottlingRepositories {

    /**
     * Has only static members, so no instance is ever made.
     */
    private HibernateThrottlingRepositories() {
    }

    public static MonitorRuleMetadataRepository<ThrottlingRuleMetadata> throttlingRuleMetadataRepository(
            SessionFactory sessionFactory) {
        InvocationRuleConverter invocationRuleConverter = new InvocationRuleConverter(Arrays.asList(
                new CalendarInvocationRuleConverter(), new RollingInvocationRuleConverter()));
        return new HibernateThrottlingMonitorRuleMetadataRepository(sessionFactory,
                new ThrottlingRuleMetadataConverter(invocationRuleConverter,
                        Arrays.asList(new GenericFilterRuleMetadataConverter(),
                                new HttpFilterRuleMetadataConverter(), new EndpointFilterRuleMetadataConverter())));
    }
}
