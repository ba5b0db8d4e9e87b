package io.toro.martini.throttling;

import io.toro.martini.monitor.Range;

import java.util.Map;

/**
 * Matches rules that have a limit for every key given, with a count in that key's range.
 */
public abstract class InvocationRuleQuery<K> {

    private final Map<K, Range<Long>> invocationLimits;

    /**
     * Only the given keys are checked, each range inclusive; the map is kept as passed, not
     * copied.
     */
    protected InvocationRuleQuery(Map<K, Range<Long>> invocationLimits) {
        this.invocationLimits = invocationLimits;
    }

    public Map<K, Range<Long>> getInvocationLimits() {
        return invocationLimits;
    }
}
