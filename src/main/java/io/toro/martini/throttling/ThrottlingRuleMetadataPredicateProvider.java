/*
 * Builds JPA criteria predicates that filter throttling rule metadata by the invocation limits
 * named in a query. processPredicates adds nothing unless the query map carries an invocation-rule
 * entry; otherwise it joins to the rule and treats it as a calendar or rolling rule. For every
 * requested limit it adds, to the shared predicate list, an AND of a key match and an optional
 * count range. On the rolling path the query key is first converted into its stored entity form.
 */
package io.toro.martini.throttling;

import io.toro.martini.monitor.AbstractRuleMetadataPredicateProvider;
import io.toro.martini.monitor.Range;
import io.toro.martini.rengine.RuleMetadataQuery;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.MapJoin;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

final class ThrottlingRuleMetadataPredicateProvider extends AbstractRuleMetadataPredicateProvider<ThrottlingRuleMetadataEntity> {
    /**
     * Used only on the rolling path, to turn a query-side period duration into the form stored as
     * the map key.
     */
    private final ChronoPeriodDurationConverter chronoPeriodDurationConverter = new ChronoPeriodDurationConverter();

    @Override
    protected void processPredicates(List<Predicate> predicates, CriteriaBuilder cb, Root<ThrottlingRuleMetadataEntity> root, RuleMetadataQuery query) {

        // When the key is absent nothing is added, so the caller's other predicates apply
        // unchanged.
        if (!query.getQueryMap().containsKey(ThrottlingRuleMetadataQuery.KEY_INVOCATION_RULE)) {
            return;
        }

        Optional<InvocationRuleQuery> invocationRuleQuery = query.get(ThrottlingRuleMetadataQuery.KEY_INVOCATION_RULE, InvocationRuleQuery.class);

        // An empty Optional, where the entry cannot be read as an InvocationRuleQuery, likewise
        // leaves the list untouched.
        if (!invocationRuleQuery.isPresent()) {
            return;
        }

        InvocationRuleQuery<?> invocationRule = invocationRuleQuery.get();

        if (invocationRule != null) {

            // root.join defaults to an inner join, so once a rule query is given, metadata without
            // an invocation rule drops out of the results.
            Join<ThrottlingRuleMetadataEntity, InvocationRuleEntity> join = root.join("invocationRule");
            join.alias("invocationRule");
            Join<ThrottlingRuleMetadataEntity, CalendarInvocationRuleEntity> calendarJoin = null;
            Join<ThrottlingRuleMetadataEntity, RollingInvocationRuleEntity> rollingJoin = null;

            // Downcast the join to the concrete rule type to reach its limits map
            if (invocationRule instanceof CalendarInvocationRuleQuery) {

                calendarJoin = cb.treat(join, CalendarInvocationRuleEntity.class);

                calendarJoin.alias("calendar");

            } else if (invocationRule instanceof RollingInvocationRuleQuery) {

                rollingJoin = cb.treat(join, RollingInvocationRuleEntity.class);
            } else {
                // Any other query subtype fails fast instead of leaving the join unfiltered.
                throw new IllegalArgumentException("Invocation Rule Query [" + invocationRule + "] is unsupported.");
            }

            // An empty limits map adds no predicates, but the inner join above still applies.
            for (Map.Entry<?, Range<Long>> limit : invocationRule.getInvocationLimits().entrySet()) {

                List<Predicate> limitPredicate = new ArrayList<>();

                // Each limit gets its own join, so each is matched against a limit row of its own.
                Expression<Long> count;
                if (calendarJoin != null) {
                    MapJoin<CalendarInvocationRuleEntity, ChronoUnit, Long> limitsJoin =
                            calendarJoin.joinMap("invocationLimits");
                    limitPredicate.add(cb.equal(limitsJoin.key(), limit.getKey()));
                    count = limitsJoin.value();
                } else {
                    // Rolling keys are stored as ChronoPeriodDurationEntity, and each count as the
                    // value of an embedded InvocationLimit.
                    MapJoin<RollingInvocationRuleEntity, ChronoPeriodDurationEntity, ?> limitsJoin =
                            rollingJoin.joinMap("rollingInvocationLimits");
                    // The cast assumes rolling query keys are ChronoPeriodDuration; any other key
                    // type throws ClassCastException here.
                    limitPredicate.add(cb.equal(limitsJoin.key(),
                            chronoPeriodDurationConverter.doBackward((ChronoPeriodDuration) limit.getKey())));
                    count = limitsJoin.get("value");
                }

                // When the range yields no predicate, only the key is matched, so any stored count
                // for that unit passes.
                rangePredicate(cb, count, limit.getValue())
                        .ifPresent(limitPredicate::add);

                // Each limit entry becomes one AND group of key equality plus optional range;
                // groups are appended separately, so all given limits must match.
                predicates.add(cb.and(limitPredicate.toArray(new Predicate[0])));
            }
        }
    }

    @Override
    public Class<ThrottlingRuleMetadataEntity> getEntityClass() {
        // Tells the base provider which entity the criteria root is built on.
        return ThrottlingRuleMetadataEntity.class;
    }
}
