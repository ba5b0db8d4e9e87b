/*
 * Adds a url-pattern criterion, null until set, to the shared filter criteria.
 */
package io.toro.martini.monitor;

import java.util.Set;

public class HttpFilterRuleMetadataQuery extends FilterRuleMetadataQuery {

    private Set<String> watchedUrlPatterns;

    public Set<String> getWatchedUrlPatterns() {
        return watchedUrlPatterns;
    }

    public void setWatchedUrlPatterns(Set<String> watchedUrlPatterns) {
        this.watchedUrlPatterns = watchedUrlPatterns;
    }
}
