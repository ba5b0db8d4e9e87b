/*
 * Describes a rule filter for endpoint invokes. It adds watched endpoint names and types to the
 * shared filter fields and is assembled through a chained Builder whose build() hands itself to
 * the private constructor.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.Set;

/**
 * A filter that also watches the names and types of the endpoints that invoke.
 */
public final class EndpointFilterRuleMetadata extends FilterRuleMetadata {

    private final Set<String> watchedEndpointNames;
    private final Set<String> watchedEndpointTypes;

    /**
     * super(builder) copies the shared filter fields first. The two endpoint sets are then taken
     * from the same builder by reference.
     */
    private EndpointFilterRuleMetadata(Builder builder) {
        super(builder);
        this.watchedEndpointNames = builder.watchedEndpointNames;
        this.watchedEndpointTypes = builder.watchedEndpointTypes;
    }

    public Set<String> getWatchedEndpointNames() {
        return watchedEndpointNames;
    }

    public Set<String> getWatchedEndpointTypes() {
        return watchedEndpointTypes;
    }

    public static final class Builder extends FilterRuleMetadata.Builder<Builder> {
        /**
         * Both sets default to empty, so a filter built without these setters returns an empty set
         * rather than null. Passing null to a setter overrides that default.
         */
        private Set<String> watchedEndpointNames = Collections.emptySet();
        private Set<String> watchedEndpointTypes = Collections.emptySet();

        public Builder watchedEndpointNames(Set<String> watchedEndpointNames) {
            this.watchedEndpointNames = watchedEndpointNames;
            return this;
        }

        public Builder watchedEndpointTypes(Set<String> watchedEndpointTypes) {
            this.watchedEndpointTypes = watchedEndpointTypes;
            return this;
        }

        @Override
        public EndpointFilterRuleMetadata build() {
            return new EndpointFilterRuleMetadata(this);
        }
    }
}
