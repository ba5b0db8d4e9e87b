/*
 * Predicate provider for monitor rules that adds an optional cost-range filter on top of the
 * predicates built by the shared abstract rule provider.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

final class MonitorRuleMetadataPredicateProvider extends AbstractRuleMetadataPredicateProvider<MonitorRuleMetadataEntity> {
    @Override
    protected void processPredicates(List<Predicate> predicates, CriteriaBuilder cb, Root<MonitorRuleMetadataEntity> root, RuleMetadataQuery query) {
        // Adds a predicate only when the query holds a Range under the cost key and rangePredicate
        // returns one. Otherwise the list is left as it was.
        query.get(MonitorRuleMetadataQuery.KEY_COST, Range.class)
            .flatMap(costRange -> rangePredicate(cb, root.get("cost"), (Range<? extends Comparable>) costRange))
            .ifPresent(predicates::add);
    }

    @Override
    public Class<MonitorRuleMetadataEntity> getEntityClass() {
        return MonitorRuleMetadataEntity.class;
    }
}
