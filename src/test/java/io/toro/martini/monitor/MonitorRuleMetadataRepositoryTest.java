/*
 * Exercises the Hibernate-backed monitor rule repository against the database that DatabaseTest
 * supplies. Each test builds a repository from the shared session factory, stores fixture rules
 * through saveFour, and checks saving, lookup, paging, query matching and deletion. Repository
 * calls go through tx, which runs a supplier and returns its result. The names helpers reduce a
 * query to the set of matching rule names, so assertions do not depend on result order. Filter
 * criteria are tested by nesting a filter query inside an otherwise empty
 * MonitorRuleMetadataQuery.
 */
package io.toro.martini.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.DatabaseTest;
import io.toro.martini.rengine.RuleMetadataQuery;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MonitorRuleMetadataRepositoryTest extends DatabaseTest {

    /**
     * Page 0 of size 100 is large enough to return every fixture rule at once, so queries are
     * judged on their whole result.
     */
    private static final Pageable ALL = new Pageable(0, 100);

    private MonitorRuleMetadataRepository<MonitorRuleMetadata> repository;

    /**
     * A new repository is built before each test. findAllPagesCountsAndFiltersByEnabled expects
     * zero rules at its start, so each test must begin with an empty table.
     */
    @BeforeEach
    void createRepository() {
        repository = HibernateMonitorRepositories.monitorRuleMetadataRepository(sessionFactory);
    }

    /**
     * generic (cost 1, priority 1, users alice and bob), http (cost 2, priority 5, disabled, everyone),
     * endpoint (cost 3, priority 10, user carol) and none (cost 4, priority 3, no filter).
     */
    private MonitorRuleMetadata saveFour() {
        MonitorRuleMetadata generic = new MonitorRuleMetadata.Builder("generic", new BigDecimal("1"))
                .description("first").priority(1).invokeService("audit").enable()
                .filterRuleMetadata(new GenericFilterMetadata.Builder().userFilter(UserFilter.USERS)
                        .watchedUsers(Set.of("alice", "bob")).watchedServices(Set.of("orders.list"))
                        .watchedPackages(Set.of("orders")).watchedUserGroups(Set.of("sales")).build())
                .build();
        MonitorRuleMetadata http = new MonitorRuleMetadata.Builder("http", new BigDecimal("2")).priority(5)
                .filterRuleMetadata(new HttpFilterRuleMetadata.Builder().userFilter(UserFilter.EVERYONE)
                        .watchedPackages(Set.of("orders")).watchedUrlPatterns(Set.of("/api/*")).build())
                .build();
        MonitorRuleMetadata endpoint = new MonitorRuleMetadata.Builder("endpoint", new BigDecimal("3"))
                .priority(10).enable()
                .filterRuleMetadata(new EndpointFilterRuleMetadata.Builder().userFilter(UserFilter.USERS)
                        .watchedUsers(Set.of("carol")).watchedEndpointNames(Set.of("inbox"))
                        .watchedEndpointTypes(Set.of("ftp")).build())
                .build();
        // none carries no filter metadata, so it reads back with a null filter, and filter queries
        // never return it.
        MonitorRuleMetadata none = new MonitorRuleMetadata.Builder("none", new BigDecimal("4")).priority(3)
                .enable().build();
        // generic is saved last, so the returned rule and its generated id belong to generic.
        // Tests that call getId() on the result rely on this order.
        return tx(() -> {
            repository.save(http);
            repository.save(endpoint);
            repository.save(none);
            return repository.save(generic);
        });
    }

    /**
     * Collects the matching names into a set, so the result is compared without regard to order.
     */
    private Set<String> names(RuleMetadataQuery query) {
        return tx(() -> repository.findAll(ALL, query)).getContent().stream()
                .map(MonitorRuleMetadata::getName).collect(Collectors.toSet());
    }

    /**
     * The filter query sits in an otherwise empty rule query, so only the filter criteria narrow
     * the result.
     */
    private Set<String> names(FilterRuleMetadataQuery filter) {
        MonitorRuleMetadataQuery query = new MonitorRuleMetadataQuery();
        query.setFilterRuleMetadata(filter);
        return names(query);
    }

    @Test
    void savedRulesAreReadBackWithTheirFilters() {
        long id = saveFour().getId();

        // findById takes the id as a string, so the long id is converted before the lookup.
        MonitorRuleMetadata generic = tx(() -> repository.findById(String.valueOf(id))).get();
        assertEquals("generic", generic.getName());
        assertEquals("first", generic.getDescription());
        assertEquals("audit", generic.getInvokeService());
        assertEquals(1, generic.getPriority());
        // Costs are compared with compareTo rather than equals, so a value read back with another
        // scale, such as 1.00, still matches 1.
        assertEquals(0, BigDecimal.ONE.compareTo(generic.getCost()));
        assertTrue(generic.isEnabled());
        GenericFilterMetadata genericFilter = (GenericFilterMetadata) generic.getFilterRuleMetadata();
        assertEquals(UserFilter.USERS, genericFilter.getUserFilter());
        assertEquals(Set.of("alice", "bob"), genericFilter.getWatchedUsers());
        assertEquals(Set.of("orders.list"), genericFilter.getWatchedServices());
        assertEquals(Set.of("orders"), genericFilter.getWatchedPackages());
        assertEquals(Set.of("sales"), genericFilter.getWatchedUserGroups());

        MonitorRuleMetadata http = tx(() -> repository.findByName("http")).get();
        // http was built without enable(), so a rule stays disabled unless enable() is called.
        assertFalse(http.isEnabled());
        assertEquals(Set.of("/api/*"),
                ((HttpFilterRuleMetadata) http.getFilterRuleMetadata()).getWatchedUrlPatterns());

        EndpointFilterRuleMetadata endpoint = (EndpointFilterRuleMetadata)
                tx(() -> repository.findByName("endpoint")).get().getFilterRuleMetadata();
        assertEquals(Set.of("inbox"), endpoint.getWatchedEndpointNames());
        assertEquals(Set.of("ftp"), endpoint.getWatchedEndpointTypes());
        assertEquals(Set.of("carol"), endpoint.getWatchedUsers());

        assertNull(tx(() -> repository.findByName("none")).get().getFilterRuleMetadata());
    }

    @Test
    void savingWithTheSavedIdUpdatesTheRule() {
        MonitorRuleMetadata saved = tx(() -> repository.save(
                new MonitorRuleMetadata.Builder("rule", BigDecimal.ONE).description("old").build()));
        // The second save reuses the first rule's id with a new cost, description and enabled
        // flag. The size check below shows the row is replaced rather than a second one added.
        tx(() -> repository.save(new MonitorRuleMetadata.Builder("rule", BigDecimal.TEN).id(saved.getId())
                .description("new").enable().build()));

        MonitorRuleMetadata updated = tx(() -> repository.findById(String.valueOf(saved.getId()))).get();
        assertEquals("new", updated.getDescription());
        assertEquals(0, BigDecimal.TEN.compareTo(updated.getCost()));
        assertTrue(updated.isEnabled());
        assertEquals(1, tx(() -> repository.size()));
    }

    @Test
    void rulesOfTheSameCostStayDistinct() {
        // Both entities get explicit ids 1 and 2 but the same cost. A set of the two still holds
        // two elements, so equality and hashing do not merge rules on cost alone.
        MonitorRuleMetadataEntity first = new MonitorRuleMetadataEntity(1);
        first.setName("first");
        first.setCost(BigDecimal.ONE);
        MonitorRuleMetadataEntity second = new MonitorRuleMetadataEntity(2);
        second.setName("second");
        second.setCost(BigDecimal.ONE);
        assertEquals(2, new HashSet<>(List.of(first, second)).size());
        // An entity made with the no-argument constructor is not equal to one that has id 1 and a
        // name.
        assertNotEquals(new MonitorRuleMetadataEntity(), first);
    }

    @Test
    void findAllPagesCountsAndFiltersByEnabled() {
        assertEquals(0, tx(() -> repository.findAll(ALL)).getTotalElements());
        saveFour();

        // With four rules and a page size of two, the page holds two rules, while getTotalElements
        // still counts all four.
        Page<MonitorRuleMetadata> page = tx(() -> repository.findAll(new Pageable(1, 2)));
        assertEquals(2, page.getContent().size());
        assertEquals(4, page.getTotalElements());
        // true returns the three enabled rules. false returns only http, the one rule built
        // without enable().
        assertEquals(Set.of("generic", "endpoint", "none"), tx(() -> repository.findAll(ALL, true))
                .getContent().stream().map(MonitorRuleMetadata::getName).collect(Collectors.toSet()));
        Page<MonitorRuleMetadata> disabled = tx(() -> repository.findAll(ALL, false));
        assertEquals(1, disabled.getTotalElements());
        assertEquals("http", disabled.getContent().get(0).getName());
        assertEquals(4, tx(() -> repository.size()));
    }

    @Test
    void queryMatchesRuleFieldsAndOneSidedRanges() {
        long id = saveFour().getId();
        MonitorRuleMetadataQuery query = new MonitorRuleMetadataQuery();
        // An empty query places no constraint, so all four rules match.
        assertEquals(Set.of("generic", "http", "endpoint", "none"), names(query));

        // With generic's id as the only id, only generic matches.
        query.setId(Set.of(id));
        assertEquals(Set.of("generic"), names(query));

        MonitorRuleMetadataQuery byFields = new MonitorRuleMetadataQuery();
        // name allows both generic and http, but only generic has the description and
        // invokeService. Criteria on different fields therefore combine by AND, and only generic
        // matches.
        byFields.setName(Set.of("generic", "http"));
        byFields.setDescription(Set.of("first"));
        byFields.setInvokeService(Set.of("audit"));
        assertEquals(Set.of("generic"), names(byFields));

        MonitorRuleMetadataQuery priority = new MonitorRuleMetadataQuery();
        // A null bound leaves that side of the range open. Priority >= 4 matches http (5) and
        // endpoint (10). Priority <= 3 matches generic (1) and none (3), which shows the upper
        // bound is inclusive.
        priority.setPriority(new Range<>(4, null));
        assertEquals(Set.of("http", "endpoint"), names(priority));
        priority.setPriority(new Range<>(null, 3));
        assertEquals(Set.of("generic", "none"), names(priority));
        // Adding enabled=false to priority <= 3 leaves nothing, because both generic and none are
        // enabled.
        priority.setEnabled(false);
        assertTrue(names(priority).isEmpty());

        MonitorRuleMetadataQuery cost = new MonitorRuleMetadataQuery();
        // Cost 2 to 3 includes both ends, matching http (2) and endpoint (3). enabled=false then
        // keeps only http.
        cost.setCost(new Range<>(new BigDecimal("2"), new BigDecimal("3")));
        assertEquals(Set.of("http", "endpoint"), names(cost));
        cost.setEnabled(false);
        assertEquals(Set.of("http"), names(cost));
    }

    @Test
    void filterQueryMatchesUsersByTheUserFilter() {
        saveFour();
        FilterRuleMetadataQuery filter = new FilterRuleMetadataQuery();
        // An empty filter query matches every rule that has filter metadata, so none is left out.
        assertEquals(Set.of("generic", "http", "endpoint"), names(filter));

        // alice matches generic, which lists her, and http, whose EVERYONE filter covers any user.
        // endpoint watches only carol.
        filter.setWatchedUsers(Set.of("alice"));
        assertEquals(Set.of("generic", "http"), names(filter));
        // Adding USERS leaves the result unchanged, yet EVERYONE drops generic. So a USERS query
        // still admits http's EVERYONE filter, while an EVERYONE query admits only EVERYONE
        // filters.
        filter.setUserFilter(UserFilter.USERS);
        assertEquals(Set.of("generic", "http"), names(filter));
        filter.setUserFilter(UserFilter.EVERYONE);
        assertEquals(Set.of("http"), names(filter));

        FilterRuleMetadataQuery watched = new FilterRuleMetadataQuery();
        // Package orders is watched by generic and http. Adding services and user groups that only
        // generic watches narrows the result to generic.
        watched.setWatchedPackages(Set.of("orders"));
        assertEquals(Set.of("generic", "http"), names(watched));
        watched.setWatchedServices(Set.of("orders.list"));
        watched.setWatchedUserGroups(Set.of("sales"));
        assertEquals(Set.of("generic"), names(watched));
    }

    @Test
    void httpAndEndpointFilterQueriesMatchTheirOwnFields() {
        saveFour();
        HttpFilterRuleMetadataQuery http = new HttpFilterRuleMetadataQuery();
        http.setWatchedUrlPatterns(Set.of("/api/*"));
        assertEquals(Set.of("http"), names(http));

        EndpointFilterRuleMetadataQuery endpoint = new EndpointFilterRuleMetadataQuery();
        endpoint.setWatchedEndpointNames(Set.of("inbox"));
        endpoint.setWatchedEndpointTypes(Set.of("ftp"));
        assertEquals(Set.of("endpoint"), names(endpoint));
        // endpoint watches only ftp, so querying ftp and http together finds nothing. Sharing one
        // listed type is not enough for a match.
        endpoint.setWatchedEndpointTypes(Set.of("ftp", "http"));
        assertTrue(names(endpoint).isEmpty());
    }

    @Test
    void deleteRemovesRulesByIdNameAndNames() {
        long id = saveFour().getId();
        // Unknown, null and empty ids all make deleteById return false.
        for (String unknown : new String[] {"999", null, ""}) {
            assertFalse(tx(() -> repository.deleteById(unknown)));
        }
        for (String unknown : new String[] {"unknown", null, ""}) {
            assertFalse(tx(() -> repository.deleteByName(unknown)));
        }

        // Deleting an existing rule returns true, and the rule can no longer be found.
        assertTrue(tx(() -> repository.deleteById(String.valueOf(id))));
        assertEquals(Optional.empty(), tx(() -> repository.findById(String.valueOf(id))));
        assertTrue(tx(() -> repository.deleteByName("http")));
        assertEquals(Optional.empty(), tx(() -> repository.findByName("http")));
        // deleteByNames removes several rules in one call. Here it removes the last two, leaving
        // the repository empty.
        assertTrue(tx(() -> repository.deleteByNames("endpoint", "none")));
        assertEquals(0, tx(() -> repository.size()));
    }
}
