/*
 * Builds JPA criteria predicates on HttpInvokeDocumentEntity from an HttpInvokeDocumentQuery.
 * processPredicates receives the shared list and appends at most one predicate for each of five
 * HTTP fields. URL terms are parsed into URL objects and matched by membership. The other four
 * fields use the inherited createTermPredicate.
 */
package io.toro.martini.monitor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

final class HttpInvokeDocumentPredicateProvider
        extends AbstractInvokeDocumentPredicateProvider<HttpInvokeDocumentEntity, HttpInvokeDocumentQuery> {

    public HttpInvokeDocumentPredicateProvider() {
        super(HttpInvokeDocumentQuery.class);
    }

    @Override
    public Class<HttpInvokeDocumentEntity> getEntityClass() {
        return HttpInvokeDocumentEntity.class;
    }

    @Override
    protected void processPredicates(List<Predicate> predicates, CriteriaBuilder cb,
            Root<HttpInvokeDocumentEntity> from, HttpInvokeDocumentQuery query) {
        // The url attribute is typed as URL, so its terms must become URL objects before they can
        // feed an in() test.
        Expression<URL> url = from.get("url");
        createUrlTermPredicate(query.getUrl(), url, cb).ifPresent(predicates::add);

        Expression<String> responseCode = from.get("responseCode");
        createTermPredicate(query.getResponseCode(), responseCode, cb).ifPresent(predicates::add);

        Expression<String> remoteAddress = from.get("remoteAddress");
        createTermPredicate(query.getRemoteAddress(), remoteAddress, cb).ifPresent(predicates::add);

        Expression<String> userAgent = from.get("userAgent");
        createTermPredicate(query.getUserAgent(), userAgent, cb).ifPresent(predicates::add);

        Expression<String> userPlatform = from.get("userPlatform");
        createTermPredicate(query.getUserPlatform(), userPlatform, cb).ifPresent(predicates::add);
    }

    /**
     * A null term set adds nothing. MUST terms become field IN list, MUST_NOT terms become NOT IN,
     * and both together are joined with AND. For example, MUST {a, b} with MUST_NOT {c} gives url
     * IN (a, b) AND NOT url IN (c). Terms with any other occur value are ignored, and an empty set
     * yields no predicate.
     */
    private Optional<Predicate> createUrlTermPredicate(
            Set<Term> terms, Expression<URL> field, CriteriaBuilder cb) {

        if (terms == null) {
            return Optional.empty();
        }

        Map<Occur, List<URL>> allTerms = groupUrlTerms(terms);
        List<URL> mustTerms = allTerms.get(Occur.MUST);
        List<URL> mustNotTerms = allTerms.get(Occur.MUST_NOT);

        Predicate predicate = null;
        if (mustTerms != null && !mustTerms.isEmpty()) {
            predicate = field.in(mustTerms);
        }
        // groupingBy creates a key only for an occur value that has at least one term, so a
        // non-null list here is never empty.
        if (mustNotTerms != null) {
            if (predicate == null) {
                predicate = field.in(mustNotTerms).not();
            } else {
                predicate = cb.and(predicate, field.in(mustNotTerms).not());
            }
        }

        return Optional.ofNullable(predicate);
    }

    /**
     * Groups the terms by occur and parses each into a URL. A malformed term aborts with
     * IllegalArgumentException naming the bad text, without the original exception as cause.
     * Distinct terms that parse to equal URLs both stay in the list.
     */
    private Map<Occur, List<URL>> groupUrlTerms(Set<Term> terms) {
        Function<Term, URL> termToUrl = (term) -> {
            try {
                return new URL(term.getTerm());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Invalid url '" + term.getTerm() + "'.");
            }
        };
        return terms.stream()
                .collect(Collectors.groupingBy(Term::getOccur,
                        Collectors.mapping(termToUrl, Collectors.toList())));
    }
}
