/*
 * Converts filter-rule metadata between the persisted entity and the builder-made domain object,
 * in both directions. The user filter is passed across as is, and each of the four watched-name
 * sets is copied into a new HashSet, so the two sides never hold the same set instance. The
 * constructor gives both classes to the superclass.
 */
package io.toro.martini.monitor;

import java.util.HashSet;

public final class GenericFilterRuleMetadataConverter extends FilterRuleMetadataConverter<GenericFilterRuleMetadataEntity, GenericFilterMetadata> {

    public GenericFilterRuleMetadataConverter() {
        super(GenericFilterRuleMetadataEntity.class, GenericFilterMetadata.class);
    }

    @Override
    public GenericFilterMetadata doForward(GenericFilterRuleMetadataEntity filterRuleMetadataEntity) {
        // The entity getters return an empty set for a null field, so every HashSet copy here gets
        // a non-null source.
        return new GenericFilterMetadata.Builder()
                .userFilter(filterRuleMetadataEntity.getUserFilter())
                .watchedPackages(new HashSet<>(filterRuleMetadataEntity.getWatchedPackages()))
                .watchedUsers(new HashSet<>(filterRuleMetadataEntity.getWatchedUsers()))
                .watchedServices(new HashSet<>(filterRuleMetadataEntity.getWatchedServices()))
                .watchedUserGroups(new HashSet<>(filterRuleMetadataEntity.getWatchedUserGroups()))
                .build();
    }

    @Override
    public GenericFilterRuleMetadataEntity doBackward(GenericFilterMetadata filterRuleMetadata) {
        // The entity keeps whatever set its setters receive, so copying here stops later changes
        // to the domain object's sets from reaching the entity.
        GenericFilterRuleMetadataEntity entity = new GenericFilterRuleMetadataEntity();
        entity.setUserFilter(filterRuleMetadata.getUserFilter());
        entity.setWatchedPackages(new HashSet<>(filterRuleMetadata.getWatchedPackages()));
        entity.setWatchedUsers(new HashSet<>(filterRuleMetadata.getWatchedUsers()));
        entity.setWatchedServices(new HashSet<>(filterRuleMetadata.getWatchedServices()));
        entity.setWatchedUserGroups(new HashSet<>(filterRuleMetadata.getWatchedUserGroups()));
        return entity;
    }
}
