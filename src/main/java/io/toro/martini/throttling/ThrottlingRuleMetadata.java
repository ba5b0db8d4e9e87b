/*
 * Immutable throttling rule, made only through Builder. The builder takes the name and invocation
 * rule up front and everything else through chained setters. Anything left unset keeps its
 * default: id 0, priority 0, disabled, and null for description, invoke service and filter.
 */
package io.toro.martini.throttling;

import io.toro.martini.monitor.FilterRuleMetadata;

/**
 * A rule that limits how often the invokes its filter matches may run; with no filter it matches
 * every invoke.
 */
public final class ThrottlingRuleMetadata {

    private final long id;
    private final String name;
    private final String description;
    private final boolean enabled;
    private final int priority;
    private final String invokeService;
    /**
     * Can hold a CalendarInvocationRule keyed by ChronoUnit or a RollingInvocationRule keyed by
     * ChronoPeriodDuration.
     */
    private final InvocationRule<?> invocationRule;
    private final FilterRuleMetadata filterRuleMetadata;

    /**
     * Copies the builder's values at build time, so later builder calls do not change a built
     * rule. The invocation rule and filter objects are shared by reference.
     */
    private ThrottlingRuleMetadata(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.description = builder.description;
        this.enabled = builder.enabled;
        this.priority = builder.priority;
        this.invokeService = builder.invokeService;
        this.invocationRule = builder.invocationRule;
        this.filterRuleMetadata = builder.filterRuleMetadata;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPriority() {
        return priority;
    }

    public String getInvokeService() {
        return invokeService;
    }

    public InvocationRule<?> getInvocationRule() {
        return invocationRule;
    }

    public FilterRuleMetadata getFilterRuleMetadata() {
        return filterRuleMetadata;
    }

    /**
     * A rule is disabled until enable() is called; an id of 0 saves it as a new rule.
     */
    public static final class Builder {
        /**
         * Required by the constructor and fixed from then on; nothing here checks them for null.
         */
        private final String name;
        private final InvocationRule<?> invocationRule;
        private long id;
        private String description;
        private boolean enabled;
        private int priority;
        private String invokeService;
        private FilterRuleMetadata filterRuleMetadata;

        public Builder(String name, InvocationRule<?> invocationRule) {
            this.name = name;
            this.invocationRule = invocationRule;
        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder invokeService(String invokeService) {
            this.invokeService = invokeService;
            return this;
        }

        /**
         * No method sets enabled back to false, so a builder that has been enabled stays enabled.
         */
        public Builder enable() {
            this.enabled = true;
            return this;
        }

        public Builder filterRuleMetadata(FilterRuleMetadata filterRuleMetadata) {
            this.filterRuleMetadata = filterRuleMetadata;
            return this;
        }

        /**
         * May be called more than once; each call returns a new rule holding the builder's values
         * at that moment.
         */
        public ThrottlingRuleMetadata build() {
            return new ThrottlingRuleMetadata(this);
        }
    }
}
