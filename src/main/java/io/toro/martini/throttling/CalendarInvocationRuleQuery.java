/*
 * Query on calendar limits: maps each unit, such as DAYS, to the range its limit must fall in.
 */
package io.toro.martini.throttling;

import io.toro.martini.monitor.Range;

import java.time.temporal.ChronoUnit;
import java.util.Map;

public final class CalendarInvocationRuleQuery extends InvocationRuleQuery<ChronoUnit> {

    public CalendarInvocationRuleQuery(Map<ChronoUnit, Range<Long>> invocationLimits) {
        super(invocationLimits);
    }
}
