package io.toro.martini.rengine;

import java.util.Map;
import java.util.Optional;

/**
 * A query on rule metadata: each criterion is a value in the query map under its key.
 */
public interface RuleMetadataQuery {

    /**
     * Setters such as setInvocationRule put into the returned map, so it must be the query's own
     * mutable map.
     */
    Map<String, Object> getQueryMap();

    /**
     * The value under the key, empty when there is none or it is not of the given type.
     */
    default <V> Optional<V> get(String key, Class<V> type) {
        return Optional.ofNullable(getQueryMap().get(key)).filter(type::isInstance).map(type::cast);
    }
}
