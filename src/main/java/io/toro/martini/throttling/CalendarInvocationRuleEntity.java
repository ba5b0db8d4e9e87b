/*
 * JPA entity for calendar-based invocation rules, stored as the "calendar" subtype of
 * InvocationRuleEntity. It holds an invocation limit for each ChronoUnit. The limits go into table
 * calendar_invocation_limit, one row per unit, with the unit saved by enum name in column unit.
 * Equality depends only on this limits map.
 */
package io.toro.martini.throttling;

import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Objects;

import javax.persistence.CollectionTable;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.MapKeyColumn;
import javax.persistence.MapKeyEnumerated;

@Entity
@DiscriminatorValue("calendar")
public class CalendarInvocationRuleEntity extends InvocationRuleEntity {
    /**
     * A limit map of {DAYS: 100} is stored as one row with unit "DAYS" and value 100.
     */
    @ElementCollection
    @CollectionTable(name = "calendar_invocation_limit")
    @MapKeyEnumerated(EnumType.STRING)
    @MapKeyColumn(name = "unit")
    private Map<ChronoUnit, Long> invocationLimits;

    public CalendarInvocationRuleEntity() {
    }

    /**
     * Keeps the given map reference as it is.
     */
    public CalendarInvocationRuleEntity(Map<ChronoUnit, Long> invocationLimits) {
        this.invocationLimits = invocationLimits;
    }

    public Map<ChronoUnit, Long> getInvocationLimits() {
        return invocationLimits;
    }

    public void setInvocationLimits(Map<ChronoUnit, Long> invocationLimits) {
        this.invocationLimits = invocationLimits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Base-class fields are not compared, so two rules with equal limit maps are equal
        // whatever their other state.
        if (!(o instanceof CalendarInvocationRuleEntity)) return false;
        CalendarInvocationRuleEntity that = (CalendarInvocationRuleEntity) o;
        return Objects.equals(invocationLimits, that.invocationLimits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(invocationLimits);
    }
}
