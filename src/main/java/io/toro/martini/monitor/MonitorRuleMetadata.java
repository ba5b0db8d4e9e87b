/*
 * An immutable rule with an id, name, description, cost, enabled flag, priority, invoke service
 * and an optional filter. Name and cost are required by the Builder constructor, and the rest are
 * set through chained setters. build() passes the builder to the private constructor, which copies
 * every field from it.
 */
package io.toro.martini.monitor;

import java.math.BigDecimal;

/**
 * A rule that puts a cost on the invokes its filter matches; with no filter it matches every
 * invoke.
 */
public final class MonitorRuleMetadata {

    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    private final long id;
    private final String name;
    private final String description;
    private final BigDecimal cost;
    private final boolean enabled;
    /**
     * Defaults to 0 when priority(...) is not called.
     */
    private final int priority;
    private final String invokeService;
    /**
     * Null when the builder's filterRuleMetadata(...) was never called.
     */
    private final FilterRuleMetadata filterRuleMetadata;

    private MonitorRuleMetadata(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.description = builder.description;
        this.cost = builder.cost;
        this.enabled = builder.enabled;
        this.priority = builder.priority;
        this.invokeService = builder.invokeService;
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

    public BigDecimal getCost() {
        return cost;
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

    public FilterRuleMetadata getFilterRuleMetadata() {
        return filterRuleMetadata;
    }

    /**
     * A rule is disabled until enable() is called; an id of 0 saves it as a new rule.
     */
    public static final class Builder {
        /**
         * Name and cost are final and come only from the constructor, so every rule carries them
         * as passed.
         */
        private final String name;
        private final BigDecimal cost;
        private long id;
        private String description;
        /**
         * No builder method sets this back to false, so enable() cannot be undone on the same
         * builder.
         */
        private boolean enabled;
        private int priority;
        private String invokeService;
        private FilterRuleMetadata filterRuleMetadata;

        public Builder(String name, BigDecimal cost) {
            this.name = name;
            this.cost = cost;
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
         * This is the only builder method that changes enabled, and it can set it only to true.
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
         * Each call creates a new rule from the builder's current values.
         */
        public MonitorRuleMetadata build() {
            return new MonitorRuleMetadata(this);
        }
    }
}
