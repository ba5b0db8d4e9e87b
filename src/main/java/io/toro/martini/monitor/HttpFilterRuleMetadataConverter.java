/*
 * Maps HTTP filter rule metadata in both directions between the entity and the value object,
 * carrying the user filter and five watched-value sets. Each set is copied into a new HashSet, so
 * the result never shares a collection instance with its source. A null set on the source makes
 * the HashSet constructor throw NullPointerException. The superclass receives both class objects
 * in the constructor.
 */
package io.toro.martini.monitor;

import java.util.HashSet;

public final class HttpFilterRuleMetadataConverter
        extends FilterRuleMetadataConverter<HttpFilterRuleMetadataEntity, HttpFilterRuleMetadata> {

    public HttpFilterRuleMetadataConverter() {
        super(HttpFilterRuleMetadataEntity.class, HttpFilterRuleMetadata.class);
    }

    /**
     * Copying watchedUrlPatterns, which the entity maps as LAZY, reads the whole collection, so
     * the session that loaded the entity must still be open.
     */
    @Override
    public HttpFilterRuleMetadata doForward(HttpFilterRuleMetadataEntity httpFilterRuleMetadataEntity) {
        return new HttpFilterRuleMetadata.Builder()
                .userFilter(httpFilterRuleMetadataEntity.getUserFilter())
                .watchedServices(new HashSet<>(httpFilterRuleMetadataEntity.getWatchedServices()))
                .watchedPackages(new HashSet<>(httpFilterRuleMetadataEntity.getWatchedPackages()))
                .watchedUserGroups(new HashSet<>(httpFilterRuleMetadataEntity.getWatchedUserGroups()))
                .watchedUsers(new HashSet<>(httpFilterRuleMetadataEntity.getWatchedUsers()))
                .watchedUrlPatterns(new HashSet<>(httpFilterRuleMetadataEntity.getWatchedUrlPatterns()))
                .build();
    }

    /**
     * The entity comes from the no-arg constructor, so no id is set in this method.
     */
    @Override
    public HttpFilterRuleMetadataEntity doBackward(HttpFilterRuleMetadata httpFilterRuleMetadata) {
        HttpFilterRuleMetadataEntity entity = new HttpFilterRuleMetadataEntity();
        entity.setUserFilter(httpFilterRuleMetadata.getUserFilter());
        entity.setWatchedServices(new HashSet<>(httpFilterRuleMetadata.getWatchedServices()));
        entity.setWatchedPackages(new HashSet<>(httpFilterRuleMetadata.getWatchedPackages()));
        entity.setWatchedUserGroups(new HashSet<>(httpFilterRuleMetadata.getWatchedUserGroups()));
        entity.setWatchedUsers(new HashSet<>(httpFilterRuleMetadata.getWatchedUsers()));
        entity.setWatchedUrlPatterns(new HashSet<>(httpFilterRuleMetadata.getWatchedUrlPatterns()));
        return entity;
    }
}
