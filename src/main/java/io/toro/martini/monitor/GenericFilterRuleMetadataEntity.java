/*
 * JPA entity for one filter rule, stored in table filter_rule. Joined inheritance keeps any
 * subclass columns in their own tables, joined on the rule key. It holds a user-filter enum and
 * four sets of watched names (services, packages, users, user groups). Each set lives in its own
 * collection table and is loaded only when it is accessed. Getters replace an unset set with an
 * empty immutable one, while setters keep the exact set they are given.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.apache.commons.collections4.CollectionUtils;

@Entity
@Table(name = "filter_rule")
@Inheritance(strategy = InheritanceType.JOINED)
public class GenericFilterRuleMetadataEntity
{

    /**
     * AUTO lets the persistence provider pick how key values are generated.
     */
    @Id
    @Column(name = "filter_rule_id", nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    /**
     * Stored as the enum constant's name in at most 20 characters, so renaming a constant leaves
     * existing rows unreadable by that name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "user_type", nullable = false, length = 20)
    private UserFilter userFilter;

    /**
     * Each service name is one row of filter_rule_service, linked to this rule by filter_rule_id,
     * with its position written to the sequence column.
     */
    @OrderColumn(name = "sequence")
    @Column(name = "service", nullable = false)
    @CollectionTable(name = "filter_rule_service",
            joinColumns = @JoinColumn(name = "filter_rule_id"))
    @ElementCollection(fetch = FetchType.LAZY, targetClass = String.class)
    private Set<String> watchedServices;

    @OrderColumn(name = "sequence")
    @Column(name = "package", nullable = false)
    @CollectionTable(name = "filter_rule_package",
            joinColumns = @JoinColumn(name = "filter_rule_id"))
    @ElementCollection(fetch = FetchType.LAZY, targetClass = String.class)
    private Set<String> watchedPackages;

    /**
     * Unlike the other three collection tables, this one links back through a column named
     * rule_id.
     */
    @OrderColumn(name = "sequence")
    @Column(name = "user", nullable = false)
    @CollectionTable(name = "filter_rule_user", joinColumns = @JoinColumn(name = "rule_id"))
    @ElementCollection(fetch = FetchType.LAZY, targetClass = String.class)
    private Set<String> watchedUsers;

    @OrderColumn(name = "sequence")
    @Column(name = "user_group", nullable = false)
    @CollectionTable(name = "filter_rule_user_group",
                     joinColumns = @JoinColumn(name = "filter_rule_id"))
    @ElementCollection(fetch = FetchType.LAZY, targetClass = String.class)
    private Set<String> watchedUserGroups;

    /**
     * JPA needs a no-argument constructor; the filter and all four sets stay null until they are
     * assigned.
     */
    public GenericFilterRuleMetadataEntity() {}

    /**
     * Sets only the key; the filter and sets stay null.
     */
    public GenericFilterRuleMetadataEntity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    /**
     * The empty set returned for a null field is immutable, so adding to it throws; assign a set
     * through the setter first.
     */
    public Set<String> getWatchedUserGroups() {
        return watchedUserGroups == null ? Collections.<String>emptySet() : watchedUserGroups;
    }

    /**
     * The reference is stored without a copy, so later changes by the caller show up in this
     * entity.
     */
    public void setWatchedUserGroups(final Set<String> watchedUserGroups) {
        this.watchedUserGroups = watchedUserGroups;
    }

    public UserFilter getUserFilter() {
        return userFilter;
    }

    public void setUserFilter(final UserFilter userFilter) {
        this.userFilter = userFilter;
    }

    public Set<String> getWatchedServices() {
        return watchedServices == null ? Collections.<String>emptySet() : watchedServices;
    }

    public void setWatchedServices(final Set<String> watchedServices) {
        this.watchedServices = watchedServices;
    }

    public Set<String> getWatchedPackages() {
        return watchedPackages == null ? Collections.<String>emptySet() : watchedPackages;
    }

    public void setWatchedPackages(final Set<String> watchedPackages) {
        this.watchedPackages = watchedPackages;
    }

    public Set<String> getWatchedUsers() {
        return watchedUsers == null ? Collections.<String>emptySet() : watchedUsers;
    }

    public void setWatchedUsers(final Set<String> watchedUsers) {
        this.watchedUsers = watchedUsers;
    }

    /**
     * Compares the raw set fields, not the getters, using CollectionUtils.isEqualCollection, which
     * matches elements and their counts regardless of order. Because the check is instanceof, a
     * subclass instance can compare equal to a base instance.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GenericFilterRuleMetadataEntity)) return false;
        final GenericFilterRuleMetadataEntity that = (GenericFilterRuleMetadataEntity) o;
        return this.id == that.id && this.userFilter == that.userFilter &&
                CollectionUtils.isEqualCollection(this.watchedServices, that.watchedServices) &&
                CollectionUtils.isEqualCollection(this.watchedPackages, that.watchedPackages) &&
                CollectionUtils.isEqualCollection(this.watchedUsers, that.watchedUsers) &&
        CollectionUtils.isEqualCollection(this.watchedUserGroups, that.watchedUserGroups);
    }

    /**
     * A set's hash code depends only on its elements, so two entities whose fields hold the same
     * elements hash alike; Objects.hash accepts null fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, userFilter, watchedServices, watchedPackages, watchedUsers, watchedUserGroups);
    }
}
