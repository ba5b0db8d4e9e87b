/*
 * Copies endpoint filter rule settings in both directions between the entity and the metadata
 * object. It carries the user filter plus six watched sets: services, packages, users, user
 * groups, endpoint names and endpoint types. Each set is copied into a new HashSet, so the two
 * objects never hold the same collection instance.
 */
package io.toro.martini.monitor;

import java.util.HashSet;

public final class EndpointFilterRuleMetadataConverter
    extends FilterRuleMetadataConverter<
        EndpointFilterRuleMetadataEntity, EndpointFilterRuleMetadata> {

  public EndpointFilterRuleMetadataConverter() {
    // These two classes go to EntityConverter, whose support then accepts exactly these runtime
    // classes.
    super(EndpointFilterRuleMetadataEntity.class, EndpointFilterRuleMetadata.class);
  }

  @Override
  public EndpointFilterRuleMetadata doForward(
      EndpointFilterRuleMetadataEntity endpointFilterRuleMetadataEntity) {
    // new HashSet fails with NullPointerException on a null source, so all six entity sets must be
    // non-null. Copying also iterates the lazily fetched element collections, so they must be
    // loadable when this runs.
    return new EndpointFilterRuleMetadata.Builder()
            .userFilter(endpointFilterRuleMetadataEntity.getUserFilter())
            .watchedServices(new HashSet<>(endpointFilterRuleMetadataEntity.getWatchedServices()))
            .watchedPackages(new HashSet<>(endpointFilterRuleMetadataEntity.getWatchedPackages()))
            .watchedUsers(new HashSet<>(endpointFilterRuleMetadataEntity.getWatchedUsers()))
            .watchedUserGroups(new HashSet<>(endpointFilterRuleMetadataEntity.getWatchedUserGroups()))
            .watchedEndpointNames(new HashSet<>(endpointFilterRuleMetadataEntity.getWatchedEndpointNames()))
            .watchedEndpointTypes(new HashSet<>(endpointFilterRuleMetadataEntity.getWatchedEndpointTypes()))
            .build();
  }

  @Override
  public EndpointFilterRuleMetadataEntity doBackward(EndpointFilterRuleMetadata endpointFilterRuleMetadata) {
    // This sets no id, so the new entity starts without one.
    EndpointFilterRuleMetadataEntity endpointFilterRuleMetadataEntity = new EndpointFilterRuleMetadataEntity();
    endpointFilterRuleMetadataEntity.setUserFilter(endpointFilterRuleMetadata.getUserFilter());
    // The same non-null requirement applies to every set read from the metadata.
    endpointFilterRuleMetadataEntity.setWatchedServices(new HashSet<>(endpointFilterRuleMetadata.getWatchedServices()));
    endpointFilterRuleMetadataEntity.setWatchedPackages(new HashSet<>(endpointFilterRuleMetadata.getWatchedPackages()));
    endpointFilterRuleMetadataEntity.setWatchedUsers(new HashSet<>(endpointFilterRuleMetadata.getWatchedUsers()));
    endpointFilterRuleMetadataEntity.setWatchedUserGroups(new HashSet<>(endpointFilterRuleMetadata.getWatchedUserGroups()));
    endpointFilterRuleMetadataEntity.setWatchedEndpointNames(new HashSet<>(endpointFilterRuleMetadata.getWatchedEndpointNames()));
    endpointFilterRuleMetadataEntity.setWatchedEndpointTypes(new HashSet<>(endpointFilterRuleMetadata.getWatchedEndpointTypes()));
    return endpointFilterRuleMetadataEntity;
  }
}
