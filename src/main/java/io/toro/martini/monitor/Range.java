package io.toro.martini.monitor;

/**
 * An inclusive range; a {@code null} bound leaves that end open.
 */
public final class Range<V> {

    private final V lowerBound;
    private final V upperBound;

    /**
     * Bounds are kept as given; either may be null, and both null bounds nothing.
     */
    public Range(V lowerBound, V upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public V getLowerBound() {
        return lowerBound;
    }

    public V getUpperBound() {
        return upperBound;
    }
}
