/*
 * Base for immutable invoke records. It carries the identity, timing, outcome, cost and user of
 * one invocation. Subclasses add type-specific fields and a concrete Builder that extends Builder
 * with itself as B. The package and service names are required by the builder constructor, and the
 * remaining fields are set through chained setters before build().
 */
package io.toro.martini.monitor;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;

/**
 * The record of one service invocation; the time invoked is in epoch milliseconds.
 */
public abstract class InvokeDocument {

    private final String id;
    private final String associatedTrackerId;
    private final long timeInvoked;
    /**
     * The code does not state a unit for the response time.
     */
    private final long responseTime;
    private final String packageName;
    private final String serviceName;
    private final boolean success;
    /**
     * This field has no builder default, so it is null unless invokeCost(...) is called.
     */
    private final BigDecimal invokeCost;
    private final String user;
    /**
     * Defaults to an empty set in the builder, so it is not null unless set to null explicitly.
     */
    private final Set<String> userGroups;

    /**
     * Reads the private builder fields directly, which is allowed because Builder is nested.
     * userGroups is kept by reference.
     */
    protected InvokeDocument(Builder<?> builder) {
        this.id = builder.id;
        this.associatedTrackerId = builder.associatedTrackerId;
        this.timeInvoked = builder.timeInvoked;
        this.responseTime = builder.responseTime;
        this.packageName = builder.packageName;
        this.serviceName = builder.serviceName;
        this.success = builder.success;
        this.invokeCost = builder.invokeCost;
        this.user = builder.user;
        this.userGroups = builder.userGroups;
    }

    public String getId() {
        return id;
    }

    public String getAssociatedTrackerId() {
        return associatedTrackerId;
    }

    public long getTimeInvoked() {
        return timeInvoked;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isSuccess() {
        return success;
    }

    public BigDecimal getInvokeCost() {
        return invokeCost;
    }

    public String getUser() {
        return user;
    }

    public Set<String> getUserGroups() {
        return userGroups;
    }

    /**
     * Setters return the concrete builder B, so the shared and the type-specific setters chain in
     * any order.
     */
    public abstract static class Builder<B extends Builder<B>> {
        /**
         * Package and service names are final and come only from the constructor, so every
         * document has them as passed, even when they are null.
         */
        private final String packageName;
        private final String serviceName;
        private String id;
        private String associatedTrackerId;
        /**
         * Unset numeric fields keep their Java defaults: timeInvoked and responseTime are 0, and
         * success is false.
         */
        private long timeInvoked;
        private long responseTime;
        private boolean success;
        private BigDecimal invokeCost;
        private String user;
        private Set<String> userGroups = Collections.emptySet();

        /**
         * The constructor is protected, so only subclass builders such as
         * HttpInvokeDocument.Builder can create one.
         */
        protected Builder(String packageName, String serviceName) {
            this.packageName = packageName;
            this.serviceName = serviceName;
        }

        public B id(String id) {
            this.id = id;
            return self();
        }

        public B associatedTrackerId(String associatedTrackerId) {
            this.associatedTrackerId = associatedTrackerId;
            return self();
        }

        public B timeInvoked(long timeInvoked) {
            this.timeInvoked = timeInvoked;
            return self();
        }

        public B responseTime(long responseTime) {
            this.responseTime = responseTime;
            return self();
        }

        public B success(boolean success) {
            this.success = success;
            return self();
        }

        public B invokeCost(BigDecimal invokeCost) {
            this.invokeCost = invokeCost;
            return self();
        }

        public B user(String user) {
            this.user = user;
            return self();
        }

        public B userGroups(Set<String> userGroups) {
            this.userGroups = userGroups;
            return self();
        }

        /**
         * The cast is sound because each concrete builder passes itself as B.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        /**
         * Each subclass builder returns its own document type.
         */
        public abstract InvokeDocument build();
    }
}
