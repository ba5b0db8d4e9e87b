/*
 * Holds mutable criteria on endpoint filters: the shared filter criteria plus endpoint names and
 * types, each a set.
 */
package io.toro.martini.monitor;

import java.util.Set;

public class EndpointFilterRuleMetadataQuery extends FilterRuleMetadataQuery {

    /**
     * Both fields stay null until their setter is called. The builder of
     * EndpointFilterRuleMetadata, by contrast, defaults to empty sets.
     */
    private Set<String> watchedEndpointNames;
    private Set<String> watchedEndpointTypes;

    public Set<String> getWatchedEndpointNames() {
        return watchedEndpointNames;
    }

    public void setWatchedEndpointNames(Set<String> watchedEndpointNames) {
        this.watchedEndpointNames = watchedEndpointNames;
    }

    public Set<String> getWatchedEndpointTypes() {
        return watchedEndpointTypes;
    }

    public void setWatchedEndpointTypes(Set<String> watchedEndpointTypes) {
        this.watchedEndpointTypes = watchedEndpointTypes;
    }
}
