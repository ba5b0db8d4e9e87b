package io.toro.martini.throttling;

import java.util.Map;

/**
 * The most invokes allowed in each of a set of periods, keyed by the kind of period K.
 */
public abstract class InvocationRule<K> {

    private final Map<K, Long> invocationLimits;

    /**
     * Keeps the map as passed, without a copy, so later changes to it show through.
     */
    protected InvocationRule(Map<K, Long> invocationLimits) {
        this.invocationLimits = invocationLimits;
    }

    public Map<K, Long> getInvocationLimits() {
        return invocationLimits;
    }
}
