/*
 * Maps rolling invocation rules between entity and domain form by rebuilding the limit map entry
 * by entry: each period key passes through ChronoPeriodDurationConverter while the Long limit is
 * copied unchanged. The constructor passes the entity and domain classes to EntityConverter.
 */
package io.toro.martini.throttling;

import io.toro.martini.monitor.EntityConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class RollingInvocationRuleConverter
        extends EntityConverter<RollingInvocationRuleEntity, RollingInvocationRule> {
    private final ChronoPeriodDurationConverter chronoPeriodDurationConverter =
            new ChronoPeriodDurationConverter();

    protected RollingInvocationRuleConverter() {
        super(RollingInvocationRuleEntity.class, RollingInvocationRule.class);
    }

    @Override
    public RollingInvocationRule doForward(RollingInvocationRuleEntity rollingInvocationRuleEntity) {
        // A new map is built rather than sharing the entity's; if two keys convert to equal domain
        // keys, the later entry replaces the earlier.
        Map<ChronoPeriodDuration, Long> limits = new HashMap<>();

        Set<Map.Entry<ChronoPeriodDurationEntity, Long>> entityLimits = rollingInvocationRuleEntity
                .getInvocationLimits().entrySet();
        for (Map.Entry<ChronoPeriodDurationEntity, Long> entry : entityLimits) {
            limits.put(chronoPeriodDurationConverter.doForward(entry.getKey()), entry.getValue());
        }

        return new RollingInvocationRule(limits);
    }

    @Override
    public RollingInvocationRuleEntity doBackward(RollingInvocationRule rollingInvocationRule) {
        Map<ChronoPeriodDurationEntity, Long> limits = new HashMap<>();

        // Same loop in reverse direction, so a round trip keeps every limit value as is.
        for (Map.Entry<ChronoPeriodDuration, Long> entry : rollingInvocationRule.getInvocationLimits().entrySet()) {
            limits.put(chronoPeriodDurationConverter.doBackward(entry.getKey()), entry.getValue());
        }

        return new RollingInvocationRuleEntity(limits);
    }
}
