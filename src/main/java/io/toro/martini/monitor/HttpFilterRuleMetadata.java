/*
 * A rule filter for HTTP invokes. It adds a set of watched url patterns to the shared filter
 * fields and is built through a chained Builder.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.Set;

/**
 * A filter that also watches the urls of HTTP invokes.
 */
public final class HttpFilterRuleMetadata extends FilterRuleMetadata {

    private final Set<String> watchedUrlPatterns;

    /**
     * super(builder) sets the shared fields before the url patterns are copied by reference.
     */
    private HttpFilterRuleMetadata(Builder builder) {
        super(builder);
        this.watchedUrlPatterns = builder.watchedUrlPatterns;
    }

    public Set<String> getWatchedUrlPatterns() {
        return watchedUrlPatterns;
    }

    public static final class Builder extends FilterRuleMetadata.Builder<Builder> {
        /**
         * Defaults to an empty set, so a filter built without url patterns returns an empty set
         * rather than null.
         */
        private Set<String> watchedUrlPatterns = Collections.emptySet();

        public Builder watchedUrlPatterns(Set<String> watchedUrlPatterns) {
            this.watchedUrlPatterns = watchedUrlPatterns;
            return this;
        }

        @Override
        public HttpFilterRuleMetadata build() {
            return new HttpFilterRuleMetadata(this);
        }
    }
}
