package io.toro.martini.throttling;

import java.util.Map;

/**
 * Limits per rolling window, such as 10 invokes in any hour.
 */
public final class RollingInvocationRule extends InvocationRule<ChronoPeriodDuration> {

    /**
     * Keys compare by ChronoPeriodDuration.equals, so P1D and PT24H are separate windows.
     */
    public RollingInvocationRule(Map<ChronoPeriodDuration, Long> invocationLimits) {
        super(invocationLimits);
    }
}
