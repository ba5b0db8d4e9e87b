/*
 * Tests the invoke document repository against a fresh H2 database for each test. It covers
 * full-field round trips of HTTP and endpoint documents, paging, MUST and MUST_NOT terms, queries
 * limited to one kind, open-ended ranges, cost totals, bills and deletion. The saveThree fixtures
 * are h1 (alice, sales, cost 1, 10 s, 100 ms), h2 (carol, support, cost 4, 30 s, 500 ms, code 404)
 * and e1 (bob, finance and sales, cost 2.5, 20 s, 300 ms, failed). Every repository call runs
 * inside tx.
 */
package io.toro.martini.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.DatabaseTest;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InvokeDocumentRepositoryTest extends DatabaseTest {

    /**
     * A size larger than any test's document count, so a single page holds every match.
     */
    private static final Pageable ALL = new Pageable(0, 100);

    private InvokeDocumentRepository repository;

    @BeforeEach
    void createRepository() {
        // JUnit runs the superclass's openDatabase first, so sessionFactory is already this test's
        // new database.
        repository = HibernateMonitorRepositories.invokeDocumentRepository(sessionFactory);
    }

    /** Second 10 of the epoch, user alice in group sales, cost 1, 100 ms, successful. */
    private static HttpInvokeDocument.Builder http(String id, String url) {
        // The tracker id is built from the id argument, so a null id yields "tracker-null", as the
        // assertion on getAssociatedTrackerId expects.
        return new HttpInvokeDocument.Builder("orders", "orders.list", url(url)).id(id)
                .responseCode("200").remoteAddress("127.0.0.1").userAgent("curl").userPlatform("linux")
                .user("alice").userGroups(Set.of("sales")).associatedTrackerId("tracker-" + id)
                .invokeCost(new BigDecimal("1.00000")).success(true).timeInvoked(10_000).responseTime(100);
    }

    private static EndpointInvokeDocument.Builder endpoint(String id, String name) {
        return new EndpointInvokeDocument.Builder("billing", "billing.charge", name, "ftp").id(id)
                .user("bob").userGroups(Set.of("finance", "sales")).invokeCost(new BigDecimal("2.50000"))
                .success(false).timeInvoked(20_000).responseTime(300);
    }

    /** h1 and h2 over HTTP, e1 from an endpoint. */
    private void saveThree() {
        InvokeDocument h1 = http("h1", "http://localhost/orders").build();
        InvokeDocument h2 = http("h2", "http://localhost/users").responseCode("404").user("carol")
                .userGroups(Set.of("support")).invokeCost(new BigDecimal("4.00000")).timeInvoked(30_000)
                .responseTime(500).build();
        InvokeDocument e1 = endpoint("e1", "inbox").build();
        // Saves all three in one transaction; the list exists only to give the Supplier a value.
        tx(() -> Arrays.asList(repository.save(h1), repository.save(h2), repository.save(e1)));
    }

    private Set<String> ids(InvokeDocumentQuery query) {
        // Only the find runs in the transaction; the page's content is read after commit.
        return tx(() -> repository.find(ALL, query)).getContent().stream()
                .map(InvokeDocument::getId).collect(Collectors.toSet());
    }

    private static Set<Term> terms(Occur occur, String... values) {
        return Arrays.stream(values).map(value -> new Term(value, occur)).collect(Collectors.toSet());
    }

    @Test
    void savedDocumentsAreReadBackWithEveryField() {
        // A null id gets a generated value, while "given-id" must come back unchanged.
        InvokeDocument savedHttp = tx(() -> repository.save(http(null, "http://localhost/orders").build()));
        // Nine integer digits and five decimals must round trip exactly. BigDecimal.equals also
        // compares scale, so the stored scale of 5 must survive as well.
        InvokeDocument savedEndpoint = tx(() -> repository.save(endpoint("given-id", "inbox")
                .invokeCost(new BigDecimal("999999999.99999")).build()));
        assertNotNull(savedHttp.getId());
        assertEquals("given-id", savedEndpoint.getId());

        HttpInvokeDocument http = (HttpInvokeDocument) tx(() -> repository.findById(savedHttp.getId())).get();
        assertEquals(url("http://localhost/orders"), http.getUrl());
        assertEquals(Arrays.asList("200", "127.0.0.1", "curl", "linux"), Arrays.asList(http.getResponseCode(),
                http.getRemoteAddress(), http.getUserAgent(), http.getUserPlatform()));
        assertEquals(Arrays.asList("orders", "orders.list", "alice", "tracker-null"), Arrays.asList(
                http.getPackageName(), http.getServiceName(), http.getUser(), http.getAssociatedTrackerId()));
        assertEquals(Set.of("sales"), http.getUserGroups());
        assertEquals(new BigDecimal("1.00000"), http.getInvokeCost());
        assertTrue(http.isSuccess());
        assertEquals(10_000, http.getTimeInvoked());
        assertEquals(100, http.getResponseTime());

        EndpointInvokeDocument endpoint =
                (EndpointInvokeDocument) tx(() -> repository.findById("given-id")).get();
        assertEquals("inbox", endpoint.getEndpointName());
        assertEquals("ftp", endpoint.getEndpointType());
        assertEquals(Set.of("finance", "sales"), endpoint.getUserGroups());
        assertEquals(new BigDecimal("999999999.99999"), endpoint.getInvokeCost());
        assertFalse(endpoint.isSuccess());
    }

    private static URL url(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Test
    void findPagesOverBothKinds() {
        Page<InvokeDocument> empty = tx(() -> repository.find(ALL));
        assertTrue(empty.getContent().isEmpty());
        assertEquals(0, empty.getTotalElements());

        saveThree();
        // The first Pageable argument acts as an offset: with three documents, offset 0 gives two
        // and offset 2 gives one. Both pages report all three in their totals.
        Page<InvokeDocument> first = tx(() -> repository.find(new Pageable(0, 2)));
        Page<InvokeDocument> second = tx(() -> repository.find(new Pageable(2, 2)));
        assertEquals(2, first.getContent().size());
        assertEquals(1, second.getContent().size());
        assertEquals(3, first.getTotalElements());
        assertEquals(3, second.getTotalElements());
        // The order of results is not asserted, so the test checks the union of ids across both
        // pages.
        Set<String> ids = first.getContent().stream().map(InvokeDocument::getId).collect(Collectors.toSet());
        ids.add(second.getContent().get(0).getId());
        assertEquals(Set.of("h1", "h2", "e1"), ids);
    }

    @Test
    void baseQueryMatchesBothKinds() {
        saveThree();
        InvokeDocumentQuery query = new InvokeDocumentQuery();
        // h1 and e1 both have the sales group; h2 has support only.
        query.setUserGroups(terms(Occur.MUST, "sales"));
        assertEquals(Set.of("h1", "e1"), ids(query));

        // Criteria combine with AND: adding success false keeps only e1.
        query.setSuccess(false);
        assertEquals(Set.of("e1"), ids(query));
    }

    @Test
    void mustTermsMatchAnyValueAndMustNotTermsExcludeEach() {
        saveThree();
        InvokeDocumentQuery query = new InvokeDocumentQuery();
        Set<Term> users = terms(Occur.MUST, "alice", "bob");
        // MUST alice or bob matches h1 and e1, and MUST_NOT bob then removes e1. Term does not
        // override equals, so the set keeps both terms for bob.
        users.add(new Term("bob", Occur.MUST_NOT));
        query.setUser(users);
        assertEquals(Set.of("h1"), ids(query));

        InvokeDocumentQuery groups = new InvokeDocumentQuery();
        Set<Term> groupTerms = terms(Occur.MUST, "sales");
        // e1 is dropped because one of its groups is finance, even though it is also in sales.
        groupTerms.add(new Term("finance", Occur.MUST_NOT));
        groups.setUserGroups(groupTerms);
        assertEquals(Set.of("h1"), ids(groups));

        InvokeDocumentQuery notOrders = new InvokeDocumentQuery();
        // A query made of a single MUST_NOT term returns every document except the excluded ones:
        // only e1 is outside the orders package.
        notOrders.setPackageName(terms(Occur.MUST_NOT, "orders"));
        assertEquals(Set.of("e1"), ids(notOrders));
    }

    @Test
    void httpQueryMatchesOnlyHttpFields() {
        saveThree();
        HttpInvokeDocumentQuery query = new HttpInvokeDocumentQuery();
        // An empty HTTP query still returns HTTP documents only, never e1.
        assertEquals(Set.of("h1", "h2"), ids(query));

        query.setUrl(terms(Occur.MUST_NOT, "http://localhost/orders"));
        assertEquals(Set.of("h2"), ids(query));

        HttpInvokeDocumentQuery byFields = new HttpInvokeDocumentQuery();
        byFields.setUrl(terms(Occur.MUST, "http://localhost/orders", "http://localhost/users"));
        byFields.setResponseCode(terms(Occur.MUST, "200"));
        byFields.setRemoteAddress(terms(Occur.MUST, "127.0.0.1"));
        byFields.setUserAgent(terms(Occur.MUST, "curl"));
        byFields.setUserPlatform(terms(Occur.MUST, "linux"));
        // Both URLs pass the URL terms, but response code 200 leaves out h2, whose code is 404.
        assertEquals(Set.of("h1"), ids(byFields));

        HttpInvokeDocumentQuery malformed = new HttpInvokeDocumentQuery();
        malformed.setUrl(terms(Occur.MUST, "not a url"));
        // URL terms are parsed as URLs, so text that is not a URL fails during the find.
        assertThrows(IllegalArgumentException.class, () -> ids(malformed));
    }

    @Test
    void endpointQueryMatchesOnlyEndpointFields() {
        saveThree();
        // e2 is also an ftp endpoint, because the fixture's endpoint type is ftp.
        tx(() -> repository.save(endpoint("e2", "outbox").build()));
        EndpointInvokeDocumentQuery query = new EndpointInvokeDocumentQuery();
        query.setEndpointType(terms(Occur.MUST, "ftp"));
        assertEquals(Set.of("e1", "e2"), ids(query));

        query.setEndpointName(terms(Occur.MUST_NOT, "inbox"));
        assertEquals(Set.of("e2"), ids(query));
    }

    @Test
    void rangesMayBeOpenAtEitherEnd() {
        saveThree();
        InvokeDocumentQuery time = new InvokeDocumentQuery();
        // e1, invoked at 20 000 ms, matches both the lower bound and the upper bound at second 20,
        // so both ends include the boundary.
        time.setTimeInvoked(new Range<>(LocalDateTime.of(1970, 1, 1, 0, 0, 20), null));
        assertEquals(Set.of("h2", "e1"), ids(time));
        time.setTimeInvoked(new Range<>(null, LocalDateTime.of(1970, 1, 1, 0, 0, 20)));
        assertEquals(Set.of("h1", "e1"), ids(time));

        InvokeDocumentQuery responseTime = new InvokeDocumentQuery();
        // Only e1, at 300 ms, lies in the range 200 to 400.
        responseTime.setResponseTime(new Range<>(200L, 400L));
        assertEquals(Set.of("e1"), ids(responseTime));
        // With the lower end open, h1 at 100 ms and e1 at exactly 300 ms both match.
        responseTime.setResponseTime(new Range<>(null, 300L));
        assertEquals(Set.of("h1", "e1"), ids(responseTime));

        InvokeDocumentQuery cost = new InvokeDocumentQuery();
        // e1's cost equals the 2.5 bound and h2 costs 4, so both match.
        cost.setInvokeCost(new Range<>(new BigDecimal("2.5"), null));
        assertEquals(Set.of("h2", "e1"), ids(cost));
    }

    @Test
    void totalCostSumsTheMatchingInvokes() {
        saveThree();
        // 1 + 4 + 2.5 = 7.5. compareTo is used because the sum's scale may differ from that of
        // 7.5.
        assertEquals(0, new BigDecimal("7.5").compareTo(tx(() -> repository.totalCost(new InvokeDocumentQuery()))));

        HttpInvokeDocumentQuery http = new HttpInvokeDocumentQuery();
        // Only the HTTP invokes are counted: 1 + 4 = 5.
        assertEquals(0, new BigDecimal("5").compareTo(tx(() -> repository.totalCost(http))));
    }

    @Test
    void summaryBillsTheInvokesOfThePeriod() {
        saveThree();
        // The period from second 15 to second 40 contains h2 (cost 4) and e1 (cost 2.5) but not h1
        // at second 10, which gives 6.5 over 2 invokes.
        LocalDateTime start = LocalDateTime.of(1970, 1, 1, 0, 0, 15);
        LocalDateTime end = LocalDateTime.of(1970, 1, 1, 0, 0, 40);
        InvokeDocumentQuery query = new InvokeDocumentQuery();
        query.setTimeInvoked(new Range<>(start, end));

        MonetizationBill bill = tx(() -> repository.getSummary(query));
        assertEquals(0, new BigDecimal("6.5").compareTo(bill.getTotalCost()));
        assertEquals(2L, bill.getTotalInvokes());
        assertEquals(start, bill.getStartDate());
        assertEquals(end, bill.getEndDate());
    }

    @Test
    void deleteByIdRemovesTheDocumentAndItsGroups() {
        saveThree();
        assertTrue(tx(() -> repository.deleteById("e1")));
        assertEquals(Optional.empty(), tx(() -> repository.findById("e1")));
        // Before the delete there are four group rows: one each for h1 and h2 and two for e1.
        // Deleting e1 leaves 2.
        Number groupRows = tx(() -> (Number) sessionFactory.getCurrentSession()
                .createNativeQuery("select count(*) from invoke_document_user_group").getSingleResult());
        assertEquals(2, groupRows.intValue());

        // Deleting again returns false because the document is gone. A null or empty id also
        // returns false rather than throwing.
        assertFalse(tx(() -> repository.deleteById("e1")));
        assertFalse(tx(() -> repository.deleteById(null)));
        assertFalse(tx(() -> repository.deleteById("")));
    }
}
