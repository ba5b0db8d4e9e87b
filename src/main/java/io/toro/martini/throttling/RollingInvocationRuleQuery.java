/*
 * Query on rolling limits: maps each window to the range its limit must fall in.
 */
package io.toro.martini.throttling;

import io.toro.martini.monitor.Range;

import java.util.Map;

public final class RollingInvocationRuleQuery extends InvocationRuleQuery<ChronoPeriodDuration> {

    public RollingInvocationRuleQuery(Map<ChronoPeriodDuration, Range<Long>> invocationLimits) {
        super(invocationLimits);
    }
}
