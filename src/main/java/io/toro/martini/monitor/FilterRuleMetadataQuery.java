/*
 * Mutable criteria on the shared filter fields, set one by one through setters. Subclasses add
 * criteria for HTTP url patterns and for endpoint names and types.
 */
package io.toro.martini.monitor;

import java.util.Set;

/**
 * Criteria on a rule's filter: a filter matches when it watches every value given.
 */
public class FilterRuleMetadataQuery {

    /**
     * Every field starts as null, unlike the empty-set defaults of FilterRuleMetadata.Builder. A
     * criterion that was never set can therefore be told apart from one set to an empty set.
     */
    private UserFilter userFilter;
    private Set<String> watchedUsers;
    private Set<String> watchedServices;
    private Set<String> watchedPackages;
    private Set<String> watchedUserGroups;

    public UserFilter getUserFilter() {
        return userFilter;
    }

    public void setUserFilter(UserFilter userFilter) {
        this.userFilter = userFilter;
    }

    public Set<String> getWatchedUsers() {
        return watchedUsers;
    }

    public void setWatchedUsers(Set<String> watchedUsers) {
        this.watchedUsers = watchedUsers;
    }

    public Set<String> getWatchedServices() {
        return watchedServices;
    }

    public void setWatchedServices(Set<String> watchedServices) {
        this.watchedServices = watchedServices;
    }

    public Set<String> getWatchedPackages() {
        return watchedPackages;
    }

    public void setWatchedPackages(Set<String> watchedPackages) {
        this.watchedPackages = watchedPackages;
    }

    public Set<String> getWatchedUserGroups() {
        return watchedUserGroups;
    }

    public void setWatchedUserGroups(Set<String> watchedUserGroups) {
        this.watchedUserGroups = watchedUserGroups;
    }
}
