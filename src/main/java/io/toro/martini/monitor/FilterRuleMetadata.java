/*
 * Base for rule filters. It holds the user filter and the watched services, packages, users and
 * user groups. Subclasses add their own watched fields and a concrete Builder that extends Builder
 * with itself as B, and each subclass constructor calls this constructor with that builder, so the
 * shared and specific values come from one builder instance.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.Set;

/**
 * Which invokes a rule applies to; an unset watched set is empty.
 */
public abstract class FilterRuleMetadata {

    /**
     * This field has no default in the builder, so it is null unless userFilter(...) is called.
     */
    private final UserFilter userFilter;
    private final Set<String> watchedServices;
    private final Set<String> watchedPackages;
    private final Set<String> watchedUsers;
    private final Set<String> watchedUserGroups;

    /**
     * Reads the builder's private fields directly, which Java allows because Builder is nested in
     * this class. The sets are kept by reference.
     */
    protected FilterRuleMetadata(Builder<?> builder) {
        this.userFilter = builder.userFilter;
        this.watchedServices = builder.watchedServices;
        this.watchedPackages = builder.watchedPackages;
        this.watchedUsers = builder.watchedUsers;
        this.watchedUserGroups = builder.watchedUserGroups;
    }

    public UserFilter getUserFilter() {
        return userFilter;
    }

    public Set<String> getWatchedServices() {
        return watchedServices;
    }

    public Set<String> getWatchedPackages() {
        return watchedPackages;
    }

    public Set<String> getWatchedUsers() {
        return watchedUsers;
    }

    public Set<String> getWatchedUserGroups() {
        return watchedUserGroups;
    }

    /**
     * Setters return the concrete builder B, so they chain with the type-specific ones in any
     * order.
     */
    public abstract static class Builder<B extends Builder<B>> {
        private UserFilter userFilter;
        /**
         * Empty-set defaults make a getter on a filter that was never given that set return an
         * empty set. A setter called with null stores null.
         */
        private Set<String> watchedServices = Collections.emptySet();
        private Set<String> watchedPackages = Collections.emptySet();
        private Set<String> watchedUsers = Collections.emptySet();
        private Set<String> watchedUserGroups = Collections.emptySet();

        public B userFilter(UserFilter userFilter) {
            this.userFilter = userFilter;
            return self();
        }

        public B watchedServices(Set<String> watchedServices) {
            this.watchedServices = watchedServices;
            return self();
        }

        public B watchedPackages(Set<String> watchedPackages) {
            this.watchedPackages = watchedPackages;
            return self();
        }

        public B watchedUsers(Set<String> watchedUsers) {
            this.watchedUsers = watchedUsers;
            return self();
        }

        public B watchedUserGroups(Set<String> watchedUserGroups) {
            this.watchedUserGroups = watchedUserGroups;
            return self();
        }

        /**
         * The unchecked cast holds because each concrete builder declares itself as B, as
         * HttpFilterRuleMetadata.Builder does with FilterRuleMetadata.Builder<Builder>.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        /**
         * Each concrete builder returns its own filter type.
         */
        public abstract FilterRuleMetadata build();
    }
}
