package io.toro.martini.monitor;

/**
 * A filter on users, services, packages and user groups only.
 */
public final class GenericFilterMetadata extends FilterRuleMetadata {

    private GenericFilterMetadata(Builder builder) {
        super(builder);
    }

    /**
     * Adds no setters of its own; only the shared watched sets and user filter apply.
     */
    public static final class Builder extends FilterRuleMetadata.Builder<Builder> {
        @Override
        public GenericFilterMetadata build() {
            return new GenericFilterMetadata(this);
        }
    }
}
