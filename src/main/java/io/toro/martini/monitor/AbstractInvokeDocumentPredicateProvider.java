/*
 * Turns an invoke-document query into a list of JPA Criteria predicates over an entity root. The
 * final convert method first adds the filters every invoke document shares: term filters on id,
 * tracker id, package, service and user, membership on user groups, a success flag, and inclusive
 * ranges on time invoked, response time and cost. It then passes the same list to
 * processPredicates so a subclass can append predicates for its own fields. Term sets are split by
 * occurrence, with MUST terms selecting values and MUST_NOT terms excluding them.
 */
package io.toro.martini.monitor;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

abstract class AbstractInvokeDocumentPredicateProvider<T extends InvokeDocumentEntity, Q extends InvokeDocumentQuery>
    implements InvokeDocumentPredicateProvider<T, Q> {

  /**
   * Query type this provider accepts, matched by support.
   */
  private final Class<Q> supportedQueryClass;

  protected AbstractInvokeDocumentPredicateProvider(Class<Q> supportedQueryClass) {
    this.supportedQueryClass = supportedQueryClass;
  }

  @Override
  public boolean support(InvokeDocumentQuery query) {
    if (query == null) {
      return false;
    }
    // isAssignableFrom also accepts subtypes, so a provider built with InvokeDocumentQuery.class
    // accepts every query type bound by Q.
    return supportedQueryClass.isAssignableFrom(query.getClass());
  }

  @Override
  public final List<Predicate> convert(CriteriaBuilder cb, Root<T> from, Q query) {
    // A null query gives an empty list, and processPredicates is not called.
    if (query == null) {
      return Collections.emptyList();
    }
    List<Predicate> predicates = new ArrayList<>();

    // id
    Expression<String> id = from.get("id");
    createTermPredicate(query.getId(), id, cb).ifPresent(predicates::add);

    // trackId
    Expression<String> trackerId = from.get("associatedTrackerId");
    createTermPredicate(query.getAssociatedTrackerId(), trackerId, cb).ifPresent(predicates::add);

    // packageName
    Expression<String> packageName = from.get("packageName");
    createTermPredicate(query.getPackageName(), packageName, cb).ifPresent(predicates::add);

    // serviceName
    Expression<String> serviceName = from.get("serviceName");
    createTermPredicate(query.getService(), serviceName, cb).ifPresent(predicates::add);

    // user
    Expression<String> user = from.get("user");
    createTermPredicate(query.getUser(), user, cb).ifPresent(predicates::add);

    // userGroups
    Expression<Set<String>> userGroups = from.get("userGroups");
    collectionPredicate(query.getUserGroups(), userGroups, cb).ifPresent(predicates::add);

    // invoke result
    if (query.isSuccess() != null) {
      Expression<Boolean> success = from.get("success");
      predicates.add(cb.equal(success, query.isSuccess()));
    }

    // time invoked
    Range<LocalDateTime> timeInvokedRange = query.getTimeInvoked();
    if (timeInvokedRange != null) {
      // The column holds epoch milliseconds, so each bound is read as UTC and converted; for
      // example, 1970-01-01T00:00:01 becomes 1000.
      Expression<Long> timeInvoked = from.get("timeInvoked");
      LocalDateTime start = timeInvokedRange.getLowerBound();
      LocalDateTime end = timeInvokedRange.getUpperBound();
      // Both bounds are inclusive and optional; a missing bound leaves that side open.
      if (start != null) {
        predicates.add(
            cb.greaterThanOrEqualTo(
                timeInvoked, start.toInstant(ZoneOffset.UTC).toEpochMilli()));
      }

      if (end != null) {
        predicates.add(
            cb.lessThanOrEqualTo(timeInvoked, end.toInstant(ZoneOffset.UTC).toEpochMilli()));
      }
    }

    // response time
    Range<Long> responseTimeRange = query.getResponseTime();
    if (responseTimeRange != null) {
      Expression<Long> responseTime = from.get("responseTime");
      Long start = responseTimeRange.getLowerBound();
      Long end = responseTimeRange.getUpperBound();
      if (start != null) {
        predicates.add(cb.greaterThanOrEqualTo(responseTime, start));
      }

      if (end != null) {
        predicates.add(cb.lessThanOrEqualTo(responseTime, end));
      }
    }

    // invoke cost
    Range<BigDecimal> invokeCost = query.getInvokeCost();
    if (invokeCost != null) {
      Expression<BigDecimal> costField = from.get("invokeCost");
      BigDecimal start = invokeCost.getLowerBound();
      BigDecimal end = invokeCost.getUpperBound();
      if (start != null) {
        predicates.add(cb.greaterThanOrEqualTo(costField, start));
      }

      if (end != null) {
        predicates.add(cb.lessThanOrEqualTo(costField, end));
      }
    }

    // The subclass hook runs after all shared predicates and appends to the same list.
    processPredicates(predicates, cb, from, query);

    return predicates;
  }

  protected abstract void processPredicates(
      List<Predicate> predicates, CriteriaBuilder cb, Root<T> root, Q query);

  /**
   * MUST terms become field IN (list), so any one of them matches, and MUST_NOT terms become NOT
   * IN, joined by AND. For example, {a MUST, b MUST, c MUST_NOT} gives field IN (a, b) AND field
   * NOT IN (c). The result is empty for a null or empty set, or when no term is MUST or MUST_NOT.
   */
  protected final Optional<Predicate> createTermPredicate(
      Set<Term> terms, Expression<String> field, CriteriaBuilder cb) {
    if (terms == null || terms.isEmpty()) {
      return Optional.empty();
    }

    Map<Occur, List<String>> term = groupTerm(terms);
    List<String> mustTerms = term.get(Occur.MUST);
    List<String> mustNotTerms = term.get(Occur.MUST_NOT);
    Predicate predicate = null;
    if (mustTerms != null) {
      predicate = field.in(mustTerms);
    }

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
   * Unlike createTermPredicate, each term gets its own membership test and all are ANDed. For
   * example, {admin MUST, guest MUST_NOT} requires 'admin' in the collection and 'guest' not in
   * it. If no term is MUST or MUST_NOT, the result is cb.and() with no arguments, which JPA treats
   * as true.
   */
  protected Optional<Predicate> collectionPredicate(
      Set<Term> terms, Expression<Set<String>> collectionField, CriteriaBuilder cb) {
    if (terms == null || terms.isEmpty()) {
      return Optional.empty();
    }

    Map<Occur, List<String>> grouped = groupTerm(terms);
    List<Predicate> predicates = new ArrayList<>();
    List<String> mustTerms = grouped.get(Occur.MUST);
    if (mustTerms != null) {
      for (String element : mustTerms) {
        predicates.add(cb.isMember(element, collectionField));
      }
    }

    List<String> mustNotTerms = grouped.get(Occur.MUST_NOT);
    if (mustNotTerms != null) {
      for (String element : mustNotTerms) {
        predicates.add(cb.isMember(element, collectionField).not());
      }
    }
    return Optional.of(cb.and(predicates.toArray(new Predicate[0])));
  }

  /**
   * A key is missing when no term has that occurrence, which is why callers check each list for
   * null.
   */
  private Map<Occur, List<String>> groupTerm(Set<Term> terms) {
    return terms.stream()
        .collect(
            Collectors.groupingBy(
                Term::getOccur, Collectors.mapping(Term::getTerm, Collectors.toList())));
  }
}
