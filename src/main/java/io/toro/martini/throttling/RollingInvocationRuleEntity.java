/*
 * JPA entity for rolling invocation rules, stored as the "rolling" subtype of InvocationRuleEntity
 * with its limits in the rolling_invocation_limit collection table keyed by the unit column.
 * Callers see the limits as a map from period to Long: the setter wraps each Long in the
 * embeddable InvocationLimit and the getter unwraps them into a new map. Equality and hashing
 * depend only on the limit map.
 */
package io.toro.martini.throttling;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.MapKeyColumn;

@Entity
@DiscriminatorValue(value = "rolling")
public class RollingInvocationRuleEntity
        extends InvocationRuleEntity {
    /**
     * Each map value is an embeddable holding a single invocationLimit column; the key goes to the
     * unit column.
     */
    @Embedded
    @ElementCollection
    @CollectionTable(name = "rolling_invocation_limit")
    @MapKeyColumn(name="unit")
    private Map<ChronoPeriodDurationEntity, InvocationLimit> rollingInvocationLimits;

    /**
     * Leaves the map null, so getInvocationLimits throws NullPointerException until persistence
     * fills the map or the setter runs.
     */
    public RollingInvocationRuleEntity() {
        // For persistence frameworks
    }

    public RollingInvocationRuleEntity(Map<ChronoPeriodDurationEntity, Long> invocationLimits) {
        setInvocationLimits(invocationLimits);
    }

    /**
     * Returns a fresh map each call, so changes to it do not reach the persisted collection.
     */
    public Map<ChronoPeriodDurationEntity, Long> getInvocationLimits() {
        Map<ChronoPeriodDurationEntity, Long> limits = new HashMap<>();

        for (Map.Entry<ChronoPeriodDurationEntity, InvocationLimit> entry : rollingInvocationLimits.entrySet()) {
            limits.put(entry.getKey(), entry.getValue().getValue());
        }

        return limits;
    }

    /**
     * Replaces the whole collection with a new map; a null map, or a null limit value unboxed into
     * InvocationLimit.of, throws NullPointerException.
     */
    public void setInvocationLimits(Map<ChronoPeriodDurationEntity, Long> invocationLimits) {
        Map<ChronoPeriodDurationEntity, InvocationLimit> limits = new HashMap<>();

        for (Map.Entry<ChronoPeriodDurationEntity, Long> entry : invocationLimits.entrySet()) {
            limits.put(entry.getKey(), InvocationLimit.of(entry.getValue()));
        }

        this.rollingInvocationLimits = limits;
    }

    /**
     * Compares only the limit map and does not call the superclass, and getClass() means an
     * instance of a subclass never equals this type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RollingInvocationRuleEntity that = (RollingInvocationRuleEntity) o;
        return Objects.equals(rollingInvocationLimits, that.rollingInvocationLimits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rollingInvocationLimits);
    }

    /**
     * Embeddable wrapper so each map value maps to its own column; the private setter means a
     * value is only set through of().
     */
    @Embeddable
    private static class InvocationLimit {
        @Column(name = "invocationLimit")
        private long value;

        public InvocationLimit() {
            // For persistence frameworks
        }

        public static InvocationLimit of(long value) {
            InvocationLimit invocationLimit = new InvocationLimit();
            invocationLimit.setValue(value);
            return invocationLimit;
        }

        public long getValue() {
            return value;
        }

        private void setValue(long value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            InvocationLimit that = (InvocationLimit) o;
            // Value equality on the count makes equal limit maps compare equal in the outer
            // equals.
            return value == that.value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }
}
