/*
 * Builds JPA Criteria predicates for rule-metadata entities from the keyed map of a
 * RuleMetadataQuery. Each key that is present adds an IN list, an inclusive range or an equality
 * test on a root attribute. A filter query joins the "filter" association and adds membership
 * tests on its watched collections. It narrows with cb.treat for the HTTP or endpoint filter
 * subtypes to reach their extra collections. Subclasses append their own predicates through
 * processPredicates at the end.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public abstract class AbstractRuleMetadataPredicateProvider<T extends RuleMetadataEntity>
    implements RuleMetadataPredicateProvider<T> {

  protected abstract void processPredicates(
      List<Predicate> predicates, CriteriaBuilder cb, Root<T> root, RuleMetadataQuery query);

  @Override
  public List<Predicate> convert(CriteriaBuilder cb, Root<T> root, RuleMetadataQuery query) {
    // A null query, or one without a map, yields an empty list and skips processPredicates.
    if (query == null || query.getQueryMap() == null) {
      return Collections.emptyList();
    }

    List<Predicate> predicates = new ArrayList<>();

    // id
    query
        .get(AbstractRuleMetadataQuery.KEY_ID, Set.class)
        .ifPresent(
            ids -> {
              // The raw Set from the query map becomes an IN list, so a rule matches if its id is
              // any one of the values.
              predicates.add(root.get("id").in(ids));
            });

    // name
    query
        .get(AbstractRuleMetadataQuery.KEY_NAME, Set.class)
        .ifPresent(
            names -> {
              predicates.add(root.get("name").in(names));
            });

    // description
    query
        .get(AbstractRuleMetadataQuery.KEY_DESCRIPTION, Set.class)
        .ifPresent(
            descriptions -> {
              predicates.add(root.get("description").in(descriptions));
            });

    // invoke service
    query
        .get(AbstractRuleMetadataQuery.KEY_INVOKE_SERVICE, Set.class)
        .ifPresent(
            invokeServices -> {
              predicates.add(root.get("invokeService").in(invokeServices));
            });

    // priority
    query
        .get(AbstractRuleMetadataQuery.KEY_PRIORITY, Range.class)
        .flatMap(priority -> rangePredicate(cb, root.get("priority"), (Range<? extends Comparable>) priority))
        .ifPresent(predicates::add);

    // enabled
    query
        .get(AbstractRuleMetadataQuery.KEY_ENABLED, Boolean.class)
        .ifPresent(
            enabled -> {
              predicates.add(cb.equal(root.get("enabled"), enabled));
            });

    // filter
    Optional<FilterRuleMetadataQuery> filterRuleMetadataQuery =
        query.get(AbstractRuleMetadataQuery.KEY_FILTER_RULE_METADATA, FilterRuleMetadataQuery.class);
    if (filterRuleMetadataQuery.isPresent()) {
      FilterRuleMetadataQuery filter = filterRuleMetadataQuery.get();

      // root.join defaults to an inner join, so once a filter query is given, rules without a
      // filter row never match.
      Join<T, GenericFilterRuleMetadataEntity> join = root.join("filter");
      join.alias("filter");

      // user and user filter
      if (filter.getUserFilter() != null && filter.getUserFilter() != UserFilter.USERS) {
        predicates.add(cb.equal(join.get("userFilter"), filter.getUserFilter()));
      } else {
        Optional<Predicate> watchedUsersPredicate =
            collectionPredicate(cb, join.get("watchedUsers"), filter.getWatchedUsers())
                .map((predicate) -> cb.and(predicate, cb.equal(join.get("userFilter"), UserFilter.USERS)))
                .map(
                    (predicate) ->
                        cb.or(predicate, cb.equal(join.get("userFilter"), UserFilter.EVERYONE)));
        watchedUsersPredicate.ifPresent(predicates::add);
      }

      // service
      collectionPredicate(cb, join.get("watchedServices"), filter.getWatchedServices())
          .ifPresent(predicates::add);

      // package
      collectionPredicate(cb, join.get("watchedPackages"), filter.getWatchedPackages())
          .ifPresent(predicates::add);

      // user group
      collectionPredicate(cb, join.get("watchedUserGroups"), filter.getWatchedUserGroups())
          .ifPresent(predicates::add);

      // cb.treat downcasts the join so attributes that exist only on the subtype can be
      // referenced.
      if (filter instanceof HttpFilterRuleMetadataQuery) {
        HttpFilterRuleMetadataQuery http = (HttpFilterRuleMetadataQuery) filter;
        Join<T, HttpFilterRuleMetadataEntity> httpJoin =
            cb.treat(join, HttpFilterRuleMetadataEntity.class);

        collectionPredicate(cb, httpJoin.get("watchedUrlPatterns"), http.getWatchedUrlPatterns())
            .ifPresent(predicates::add);
      } else if (filter instanceof EndpointFilterRuleMetadataQuery) {
        EndpointFilterRuleMetadataQuery endpoint = (EndpointFilterRuleMetadataQuery) filter;
        Join<T, EndpointFilterRuleMetadataEntity> endpointJoin =
            cb.treat(join, EndpointFilterRuleMetadataEntity.class);

        collectionPredicate(
                cb, endpointJoin.get("watchedEndpointNames"), endpoint.getWatchedEndpointNames())
            .ifPresent(predicates::add);

        collectionPredicate(
                cb, endpointJoin.get("watchedEndpointTypes"), endpoint.getWatchedEndpointTypes())
            .ifPresent(predicates::add);
      }
    }

    // The subclass hook runs last and sees all predicates built above.
    processPredicates(predicates, cb, root, query);
    return predicates;
  }

  /**
   * Every element must be a member of the collection, joined by AND. For example, {a, b} requires
   * both a and b, and a null or empty set adds nothing.
   */
  protected Optional<Predicate> collectionPredicate(
      CriteriaBuilder cb, Expression<Set<String>> collectionField, Set<String> elements) {
    if (elements == null || elements.isEmpty()) {
      return Optional.empty();
    }

    List<Predicate> predicates = new ArrayList<>();
    for (String element : elements) {
      predicates.add(cb.isMember(element, collectionField));
    }

    return Optional.of(cb.and(predicates.toArray(new Predicate[0])));
  }

  /**
   * Both bounds are inclusive and optional; the result is empty when the range is null or has
   * neither bound.
   */
  protected Optional<Predicate> rangePredicate(
      CriteriaBuilder cb, Expression<? extends Comparable> field, Range<? extends Comparable> range) {
    if (range == null) {
      return Optional.empty();
    }

    List<Predicate> predicates = new ArrayList<>();
    Comparable start = range.getLowerBound();
    Comparable end = range.getUpperBound();
    if (start != null) {
      predicates.add(cb.greaterThanOrEqualTo(field, start));
    }

    if (end != null) {
      predicates.add(cb.lessThanOrEqualTo(field, end));
    }

    if (predicates.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(cb.and(predicates.toArray(new Predicate[0])));
  }
}
