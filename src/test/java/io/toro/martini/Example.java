/*
 * Runs the whole flow end to end. It builds a SessionFactory on a named in-memory H2 database
 * whose schema is created from the mappings. One transaction saves an HTTP invoke, a monitor rule
 * and a throttling rule; a second queries each repository and prints the matches. The repositories
 * work on the factory's current session, so every call on them is wrapped in inTransaction, which
 * DatabaseTest reuses together with sessionFactory.
 */
package io.toro.martini;

import io.toro.common.data.Pageable;
import io.toro.martini.monitor.HibernateMonitorRepositories;
import io.toro.martini.monitor.HttpFilterRuleMetadata;
import io.toro.martini.monitor.HttpInvokeDocument;
import io.toro.martini.monitor.HttpInvokeDocumentQuery;
import io.toro.martini.monitor.InvokeDocumentRepository;
import io.toro.martini.monitor.MonitorRuleMetadata;
import io.toro.martini.monitor.MonitorRuleMetadataQuery;
import io.toro.martini.monitor.MonitorRuleMetadataRepository;
import io.toro.martini.monitor.Occur;
import io.toro.martini.monitor.Range;
import io.toro.martini.monitor.Term;
import io.toro.martini.monitor.UserFilter;
import io.toro.martini.throttling.CalendarInvocationRule;
import io.toro.martini.throttling.CalendarInvocationRuleQuery;
import io.toro.martini.throttling.HibernateThrottlingRepositories;
import io.toro.martini.throttling.ThrottlingRuleMetadata;
import io.toro.martini.throttling.ThrottlingRuleMetadataQuery;

import java.math.BigDecimal;
import java.net.URL;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Does the server's part: builds the SessionFactory on an in-memory H2 database, then saves one
 * record in each repository and prints what a query reads back.
 */
public final class Example {

    /**
     * H2 2 reserves the word user, a column of filter_rule_user, hence NON_KEYWORDS.
     */
    public static Configuration configuration(String database) {
        // configure() reads the hibernate.cfg.xml resource, and the URL and schema settings below
        // override it. Each database name opens a separate in-memory database, and "create" builds
        // the schema from the mappings when the factory is built.
        return new Configuration().configure()
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:" + database + ";NON_KEYWORDS=USER")
                .setProperty("hibernate.hbm2ddl.auto", "create");
    }

    public static SessionFactory sessionFactory(String database) {
        return configuration(database).buildSessionFactory();
    }

    /**
     * The work must use the same current session this transaction was begun on. It commits only
     * after the work returns normally.
     */
    public static <T> T inTransaction(SessionFactory sessionFactory, Supplier<T> work) {
        Transaction transaction = sessionFactory.getCurrentSession().beginTransaction();
        try {
            T result = work.get();
            transaction.commit();
            return result;
        } catch (RuntimeException e) {
            // On a runtime failure, rolls back everything the work wrote and rethrows the same
            // exception to the caller.
            transaction.rollback();
            throw e;
        }
    }

    public static void main(String[] args) throws Exception {
        // The URL constructor declares MalformedURLException, which is why main declares throws
        // Exception.
        URL url = new URL("http://localhost:8080/api/orders");
        // Try-with-resources closes the factory, and with it the in-memory database, once both
        // transactions are done.
        try (SessionFactory sessionFactory = sessionFactory("example")) {
            InvokeDocumentRepository invokes = HibernateMonitorRepositories.invokeDocumentRepository(sessionFactory);
            MonitorRuleMetadataRepository<MonitorRuleMetadata> monitorRules =
                    HibernateMonitorRepositories.monitorRuleMetadataRepository(sessionFactory);
            MonitorRuleMetadataRepository<ThrottlingRuleMetadata> throttlingRules =
                    HibernateThrottlingRepositories.throttlingRuleMetadataRepository(sessionFactory);

            // All three saves commit together or roll back together. The saved throttling rule is
            // returned only because a Supplier must give a value.
            inTransaction(sessionFactory, () -> {
                invokes.save(new HttpInvokeDocument.Builder("orders", "orders.api.list", url)
                        .responseCode("200").remoteAddress("127.0.0.1").userAgent("curl/8.5")
                        .userPlatform("linux").user("alice").userGroups(Set.of("sales"))
                        .invokeCost(new BigDecimal("0.25")).success(true)
                        .timeInvoked(System.currentTimeMillis()).responseTime(42).build());
                monitorRules.save(new MonitorRuleMetadata.Builder("orders-api", new BigDecimal("0.25"))
                        .description("Charge each call of the orders API").priority(1).enable()
                        .filterRuleMetadata(new HttpFilterRuleMetadata.Builder()
                                .userFilter(UserFilter.EVERYONE).watchedPackages(Set.of("orders"))
                                .watchedUrlPatterns(Set.of("/api/orders*")).build())
                        .build());
                // Limits the invoke to 100 a day and 10 an hour. Map.of rejects duplicate keys and
                // null values.
                return throttlingRules.save(new ThrottlingRuleMetadata.Builder("orders-daily",
                        new CalendarInvocationRule(Map.of(ChronoUnit.DAYS, 100L, ChronoUnit.HOURS, 10L)))
                        .invokeService("orders.api.list").enable().build());
            });

            // Runs after the first transaction has committed, so these queries read the rows saved
            // above.
            inTransaction(sessionFactory, () -> {
                HttpInvokeDocumentQuery invokeQuery = new HttpInvokeDocumentQuery();
                invokeQuery.setUrl(Set.of(new Term(url.toString(), Occur.MUST)));
                // Pageable(0, 10) asks for up to ten results starting from the first.
                invokes.find(new Pageable(0, 10), invokeQuery).getContent().forEach(document -> {
                    // The cast holds because this query was built as an HTTP invoke query.
                    HttpInvokeDocument http = (HttpInvokeDocument) document;
                    System.out.printf("invoke %s: %s %s by %s from %s, cost %s, %d ms%n", http.getId(),
                            http.getServiceName(), http.getUrl(), http.getUser(), http.getRemoteAddress(),
                            http.getInvokeCost(), http.getResponseTime());
                });

                MonitorRuleMetadataQuery monitorQuery = new MonitorRuleMetadataQuery();
                // Lower bound 0.10 with an open upper end, so the saved rule, whose cost is 0.25,
                // matches.
                monitorQuery.setCost(new Range<>(new BigDecimal("0.10"), null));
                monitorRules.findAll(new Pageable(0, 10), monitorQuery).getContent().forEach(rule ->
                        System.out.printf("monitor rule %d: %s, cost %s, enabled %s, url patterns %s%n",
                                rule.getId(), rule.getName(), rule.getCost(), rule.isEnabled(),
                                ((HttpFilterRuleMetadata) rule.getFilterRuleMetadata()).getWatchedUrlPatterns()));

                ThrottlingRuleMetadataQuery throttlingQuery = new ThrottlingRuleMetadataQuery();
                // Only the DAYS limit is constrained, to 50 or more: the saved limit of 100
                // matches, and its HOURS limit is not checked.
                throttlingQuery.setInvocationRule(
                        new CalendarInvocationRuleQuery(Map.of(ChronoUnit.DAYS, new Range<>(50L, null))));
                throttlingRules.findAll(new Pageable(0, 10), throttlingQuery).getContent().forEach(rule ->
                        System.out.printf("throttling rule %d: %s on %s, limits %s%n", rule.getId(),
                                rule.getName(), rule.getInvokeService(),
                                rule.getInvocationRule().getInvocationLimits()));
                // A Supplier must return a value; nothing is needed from this transaction.
                return null;
            });
        }
    }
}
