/*
 * Gathers rule criteria into one string-keyed map that the RuleMetadataQuery contract exposes
 * through getQueryMap(). Each setter writes its value under a fixed key, so the key tells a reader
 * what type the value holds: a set for id, name, description and invokeService, a Range for
 * priority, a Boolean for enabled, and a FilterRuleMetadataQuery for the filter. Subclasses add
 * keys of their own through the same map.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Criteria on the fields every rule has; a rule matches when it meets every criterion set.
 */
public abstract class AbstractRuleMetadataQuery implements RuleMetadataQuery {
    /**
     * These constants are the map's keys. MonitorRuleMetadataQuery adds KEY_COST to the same map,
     * so a new key must not reuse any of these strings.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_INVOKE_SERVICE = "invokeService";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_FILTER_RULE_METADATA = "filterRuleMetadata";

    /**
     * A key is present only after its setter has been called. Calling the setter again replaces
     * the earlier value, and passing null stores the key with a null value rather than removing
     * it.
     */
    private final Map<String, Object> queryMap = new HashMap<>();

    /**
     * Returns the live map, not a copy. Writes through it, such as
     * MonitorRuleMetadataQuery.setCost, change this query directly.
     */
    @Override
    public Map<String, Object> getQueryMap() {
        return queryMap;
    }

    public void setId(Set<Long> ids) {
        queryMap.put(KEY_ID, ids);
    }

    public void setName(Set<String> names) {
        queryMap.put(KEY_NAME, names);
    }

    public void setDescription(Set<String> descriptions) {
        queryMap.put(KEY_DESCRIPTION, descriptions);
    }

    public void setInvokeService(Set<String> invokeServices) {
        queryMap.put(KEY_INVOKE_SERVICE, invokeServices);
    }

    public void setPriority(Range<Integer> priority) {
        queryMap.put(KEY_PRIORITY, priority);
    }

    public void setEnabled(Boolean enabled) {
        queryMap.put(KEY_ENABLED, enabled);
    }

    public void setFilterRuleMetadata(FilterRuleMetadataQuery filterRuleMetadata) {
        queryMap.put(KEY_FILTER_RULE_METADATA, filterRuleMetadata);
    }
}
