package io.toro.martini.throttling;

import java.time.temporal.ChronoUnit;
import java.util.Map;

/**
 * Limits per calendar unit, such as 100 invokes a day.
 */
public final class CalendarInvocationRule extends InvocationRule<ChronoUnit> {

    /**
     * One limit per unit, as with DAYS 100 and HOURS 10 together.
     */
    public CalendarInvocationRule(Map<ChronoUnit, Long> invocationLimits) {
        super(invocationLimits);
    }
}
