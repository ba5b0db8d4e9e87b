/*
 * Runs the repository checks against throttling rules. These carry the shared rule fields and
 * filter metadata plus an invocation rule that maps periods to call limits. Calendar rules key
 * their limits by ChronoUnit, and rolling rules key them by parsed ChronoPeriodDuration values.
 * saveFour stores four fixtures in a single tx call. Invocation rule queries set a Range per
 * period key, and the tests check which rules' limits fall inside those bounds.
 */
package io.toro.martini.throttling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.DatabaseTest;
import io.toro.martini.Example;
import io.toro.martini.monitor.FilterRuleMetadataQuery;
import io.toro.martini.monitor.GenericFilterMetadata;
import io.toro.martini.monitor.HttpFilterRuleMetadata;
import io.toro.martini.monitor.HttpFilterRuleMetadataQuery;
import io.toro.martini.monitor.MonitorRuleMetadataRepository;
import io.toro.martini.monitor.Range;
import io.toro.martini.monitor.UserFilter;

import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ThrottlingRuleMetadataRepositoryTest extends DatabaseTest {

    private static final Pageable ALL = new Pageable(0, 100);

    private MonitorRuleMetadataRepository<ThrottlingRuleMetadata> repository;

    @BeforeEach
    void createRepository() {
        repository = HibernateThrottlingRepositories.throttlingRuleMetadataRepository(sessionFactory);
    }

    /**
     * Shorthand for ChronoPeriodDuration.parse, using ISO-8601 duration text such as PT1H or
     * P1DT2H.
     */
    private static ChronoPeriodDuration period(String text) {
        return ChronoPeriodDuration.parse(text);
    }

    /**
     * calendar (100 a day, 10 an hour), small (20 a day, HTTP filter for alice), rolling (disabled, 10
     * in PT1H, 200 in P1D, everyone in package orders) and long (50 in P1DT2H).
     */
    private ThrottlingRuleMetadata saveFour() {
        return tx(() -> {
            repository.save(new ThrottlingRuleMetadata.Builder("small",
                    new CalendarInvocationRule(Map.of(ChronoUnit.DAYS, 20L))).priority(2).enable()
                    .filterRuleMetadata(new HttpFilterRuleMetadata.Builder().userFilter(UserFilter.USERS)
                            .watchedUsers(Set.of("alice")).watchedUrlPatterns(Set.of("/api/*")).build())
                    .build());
            // rolling is built without enable(), making it the only disabled fixture.
            repository.save(new ThrottlingRuleMetadata.Builder("rolling",
                    new RollingInvocationRule(Map.of(period("PT1H"), 10L, period("P1D"), 200L))).priority(5)
                    .filterRuleMetadata(new GenericFilterMetadata.Builder().userFilter(UserFilter.EVERYONE)
                            .watchedPackages(Set.of("orders")).build())
                    .build());
            repository.save(new ThrottlingRuleMetadata.Builder("long",
                    new RollingInvocationRule(Map.of(period("P1DT2H"), 50L))).priority(8).enable().build());
            // calendar is saved last, so the returned rule and its id are calendar's. Tests that
            // call getId() on the result rely on this order.
            return repository.save(new ThrottlingRuleMetadata.Builder("calendar",
                    new CalendarInvocationRule(Map.of(ChronoUnit.DAYS, 100L, ChronoUnit.HOURS, 10L)))
                    .description("orders per day").priority(1).invokeService("orders.list").enable().build());
        });
    }

    private Set<String> names(ThrottlingRuleMetadataQuery query) {
        return tx(() -> repository.findAll(ALL, query)).getContent().stream()
                .map(ThrottlingRuleMetadata::getName).collect(Collectors.toSet());
    }

    /**
     * Accepts a query for either kind of invocation rule and places it in an otherwise empty rule
     * query.
     */
    private Set<String> names(InvocationRuleQuery<?> invocationRule) {
        ThrottlingRuleMetadataQuery query = new ThrottlingRuleMetadataQuery();
        query.setInvocationRule(invocationRule);
        return names(query);
    }

    /**
     * Builds a one-key limit map. A null bound leaves that side open, so limit(DAYS, 50L, null)
     * asks for a daily limit of at least 50.
     */
    private static <K> Map<K, Range<Long>> limit(K key, Long lower, Long upper) {
        return Map.of(key, new Range<>(lower, upper));
    }

    @Test
    void savedRulesAreReadBackWithTheirLimits() {
        long id = saveFour().getId();

        ThrottlingRuleMetadata calendar = tx(() -> repository.findById(String.valueOf(id))).get();
        assertEquals("calendar", calendar.getName());
        assertEquals("orders per day", calendar.getDescription());
        assertEquals("orders.list", calendar.getInvokeService());
        assertEquals(1, calendar.getPriority());
        assertTrue(calendar.isEnabled());
        // calendar was built without filter metadata, so it reads back as null.
        assertNull(calendar.getFilterRuleMetadata());
        assertEquals(Map.of(ChronoUnit.DAYS, 100L, ChronoUnit.HOURS, 10L),
                calendar.getInvocationRule().getInvocationLimits());

        ThrottlingRuleMetadata rolling = tx(() -> repository.findByName("rolling")).get();
        assertFalse(rolling.isEnabled());
        assertEquals(Map.of(period("PT1H"), 10L, period("P1D"), 200L),
                ((RollingInvocationRule) rolling.getInvocationRule()).getInvocationLimits());
        assertEquals(Set.of("orders"), rolling.getFilterRuleMetadata().getWatchedPackages());

        ThrottlingRuleMetadata small = tx(() -> repository.findByName("small")).get();
        assertEquals(Set.of("/api/*"),
                ((HttpFilterRuleMetadata) small.getFilterRuleMetadata()).getWatchedUrlPatterns());

        // long has a single limit, so the first key is its only key. Reading it back as P1DT2H
        // shows that a period combining days and hours survives storage.
        Map<?, Long> longLimits = tx(() -> repository.findByName("long")).get()
                .getInvocationRule().getInvocationLimits();
        assertEquals("P1DT2H", longLimits.keySet().iterator().next().toString());
        // Parsed periods print back as the text they were parsed from.
        assertEquals("PT1H", period("PT1H").toString());
        assertEquals("P1D", period("P1D").toString());
    }

    @Test
    void findAllPagesCountsAndFiltersByEnabled() {
        assertEquals(0, tx(() -> repository.size()));
        saveFour();

        // A page of size 3 holds three of the four rules, while the total still counts four.
        Page<ThrottlingRuleMetadata> page = tx(() -> repository.findAll(new Pageable(0, 3)));
        assertEquals(3, page.getContent().size());
        assertEquals(4, page.getTotalElements());
        // Three fixtures are enabled. rolling, the only disabled one, is the whole false result.
        assertEquals(3, tx(() -> repository.findAll(ALL, true)).getTotalElements());
        assertEquals("rolling", tx(() -> repository.findAll(ALL, false)).getContent().get(0).getName());
        assertEquals(4, tx(() -> repository.size()));
    }

    @Test
    void queryMatchesRuleFieldsAndFilters() {
        saveFour();
        ThrottlingRuleMetadataQuery query = new ThrottlingRuleMetadataQuery();
        // Priority 2 to 5 includes both ends, matching small (2) and rolling (5) but not calendar
        // (1) or long (8). enabled=true then drops rolling.
        query.setPriority(new Range<>(2, 5));
        assertEquals(Set.of("small", "rolling"), names(query));
        query.setEnabled(true);
        assertEquals(Set.of("small"), names(query));

        ThrottlingRuleMetadataQuery byFields = new ThrottlingRuleMetadataQuery();
        byFields.setName(Set.of("calendar", "long"));
        byFields.setInvokeService(Set.of("orders.list"));
        assertEquals(Set.of("calendar"), names(byFields));

        FilterRuleMetadataQuery users = new FilterRuleMetadataQuery();
        // alice matches small, which watches her, and rolling, whose EVERYONE filter covers any
        // user. calendar and long have no filter.
        users.setWatchedUsers(Set.of("alice"));
        ThrottlingRuleMetadataQuery byUsers = new ThrottlingRuleMetadataQuery();
        byUsers.setFilterRuleMetadata(users);
        assertEquals(Set.of("small", "rolling"), names(byUsers));

        HttpFilterRuleMetadataQuery urls = new HttpFilterRuleMetadataQuery();
        urls.setWatchedUrlPatterns(Set.of("/api/*"));
        ThrottlingRuleMetadataQuery byUrls = new ThrottlingRuleMetadataQuery();
        byUrls.setFilterRuleMetadata(urls);
        assertEquals(Set.of("small"), names(byUrls));
    }

    /** A server that maps every annotated class of the package, as a scan of the jar does. */
    @Test
    void durationKeysMapWithTheEntities() {
        // The test passes if a configuration with ChronoPeriodDurationEntity added builds a
        // session factory without error. The factory is closed at once.
        Example.configuration("scanned").addAnnotatedClass(ChronoPeriodDurationEntity.class)
                .buildSessionFactory().close();
    }

    @Test
    void calendarQueryMatchesRulesWhoseLimitsFit() {
        saveFour();
        // DAYS >= 50 matches calendar (100) but not small (20). DAYS <= 50 matches only small. An
        // unbounded HOURS range matches calendar, the only rule with an hourly limit, so even an
        // open range needs the key to be present.
        assertEquals(Set.of("calendar"), names(new CalendarInvocationRuleQuery(limit(ChronoUnit.DAYS, 50L, null))));
        assertEquals(Set.of("small"), names(new CalendarInvocationRuleQuery(limit(ChronoUnit.DAYS, null, 50L))));
        assertEquals(Set.of("calendar"), names(new CalendarInvocationRuleQuery(limit(ChronoUnit.HOURS, null, null))));

        // All keys must fit. calendar passes DAYS >= 0 and HOURS <= 10, since its 10 meets the
        // inclusive bound. It fails HOURS >= 11.
        assertEquals(Set.of("calendar"), names(new CalendarInvocationRuleQuery(Map.of(
                ChronoUnit.DAYS, new Range<>(0L, null), ChronoUnit.HOURS, new Range<>(null, 10L)))));
        assertTrue(names(new CalendarInvocationRuleQuery(Map.of(
                ChronoUnit.DAYS, new Range<>(0L, null), ChronoUnit.HOURS, new Range<>(11L, null)))).isEmpty());
    }

    @Test
    void rollingQueryMatchesRulesWhoseLimitsFit() {
        saveFour();
        // PT1H >= 5 matches rolling (10). P1D <= 100 matches nothing, because rolling's daily
        // limit is 200. An open P1DT2H range matches long, the only rule with that key.
        assertEquals(Set.of("rolling"), names(new RollingInvocationRuleQuery(limit(period("PT1H"), 5L, null))));
        assertTrue(names(new RollingInvocationRuleQuery(limit(period("P1D"), null, 100L))).isEmpty());
        assertEquals(Set.of("long"), names(new RollingInvocationRuleQuery(limit(period("P1DT2H"), null, null))));

        // rolling passes both PT1H <= 10 and P1D >= 100. No rule has both PT1H and P1DT2H limits,
        // so that pair matches nothing.
        assertEquals(Set.of("rolling"), names(new RollingInvocationRuleQuery(Map.of(
                period("PT1H"), new Range<>(null, 10L), period("P1D"), new Range<>(100L, null)))));
        assertTrue(names(new RollingInvocationRuleQuery(Map.of(
                period("PT1H"), new Range<>(0L, null), period("P1DT2H"), new Range<>(0L, null)))).isEmpty());
    }

    @Test
    void deleteRemovesRulesByIdNameAndNames() {
        long id = saveFour().getId();
        // Unknown, null and empty values make both deleteById and deleteByName return false.
        for (String unknown : new String[] {"999", null, ""}) {
            assertFalse(tx(() -> repository.deleteById(unknown)));
            assertFalse(tx(() -> repository.deleteByName(unknown)));
        }

        assertTrue(tx(() -> repository.deleteById(String.valueOf(id))));
        assertEquals(Optional.empty(), tx(() -> repository.findById(String.valueOf(id))));
        assertTrue(tx(() -> repository.deleteByName("rolling")));
        assertEquals(Optional.empty(), tx(() -> repository.findByName("rolling")));
        // With calendar and rolling already gone, removing small and long empties the repository.
        assertTrue(tx(() -> repository.deleteByNames("small", "long")));
        assertEquals(0, tx(() -> repository.size()));
    }
}
