package io.toro.martini.monitor;

/**
 * One value of a query field, with whether it must or must not match.
 */
public final class Term {

    /**
     * Without equals or hashCode, a set keeps two terms of equal value and occur.
     */
    private final String term;
    private final Occur occur;

    public Term(String term, Occur occur) {
        this.term = term;
        this.occur = occur;
    }

    public String getTerm() {
        return term;
    }

    public Occur getOccur() {
        return occur;
    }
}
