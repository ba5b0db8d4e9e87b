/*
 * JPA entity for endpoint filter rules. It is stored as a subtype of
 * GenericFilterRuleMetadataEntity under discriminator "endpoint" with its own table. It adds two
 * lazily fetched string collections of endpoint names and endpoint types, each kept in a separate
 * collection table keyed by filter_rule_id. Equality extends the superclass check with an
 * order-insensitive comparison of both collections.
 */
package io.toro.martini.monitor;

import java.util.Objects;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.apache.commons.collections4.CollectionUtils;

@Entity
@DiscriminatorValue("endpoint")
@Table(name = "endpoint_filter_rule")
public class EndpointFilterRuleMetadataEntity extends GenericFilterRuleMetadataEntity {

  /**
   * The "sequence" column stores each element's position; nullable = false forbids null names.
   */
  @OrderColumn(name = "sequence")
  @Column(name = "endpoint_names", nullable = false)
  @CollectionTable(
      name = "endpoint_filter_rule_name",
      joinColumns = @JoinColumn(name = "filter_rule_id"))
  @ElementCollection(fetch = FetchType.LAZY, targetClass = String.class)
  private Set<String> watchedEndpointNames;

  /**
   * Same storage pattern as the names, in its own table.
   */
  @OrderColumn(name = "sequence")
  @Column(name = "endpoint_types", nullable = false)
  @CollectionTable(
      name = "endpoint_filter_rule_type",
      joinColumns = @JoinColumn(name = "filter_rule_id"))
  @ElementCollection(fetch = FetchType.LAZY, targetClass = String.class)
  private Set<String> watchedEndpointTypes;

  public EndpointFilterRuleMetadataEntity() {}

  /**
   * The id is passed straight to the superclass.
   */
  public EndpointFilterRuleMetadataEntity(long id) {
    super(id);
  }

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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EndpointFilterRuleMetadataEntity)) {
      return false;
    }
    // Superclass equality is checked first, so the generic filter fields must also match.
    if (!super.equals(o)) {
      return false;
    }

    EndpointFilterRuleMetadataEntity entity = (EndpointFilterRuleMetadataEntity) o;
    // isEqualCollection compares contents and counts while ignoring order, and it throws
    // NullPointerException on a null collection, so both sets must be non-null.
    return CollectionUtils.isEqualCollection(
            watchedEndpointNames, entity.watchedEndpointNames)
        && CollectionUtils.isEqualCollection(watchedEndpointTypes, entity.watchedEndpointTypes);
  }

  @Override
  public int hashCode() {
    // Set hash codes sum their elements' hashes, so order does not matter, in line with equals.
    return Objects.hash(super.hashCode(), watchedEndpointNames, watchedEndpointTypes);
  }
}
