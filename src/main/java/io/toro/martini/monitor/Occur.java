package io.toro.martini.monitor;

/**
 * Whether a value of a query term must or must not match.
 */
public enum Occur {
    /**
     * Values of one field combine as any MUST value matching, while each MUST_NOT value excludes.
     */
    MUST, MUST_NOT
}
