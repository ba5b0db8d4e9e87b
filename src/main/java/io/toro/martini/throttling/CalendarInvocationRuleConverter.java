package io.toro.martini.throttling;

import io.toro.martini.monitor.EntityConverter;

import java.util.HashMap;

/**
 * Maps calendar invocation rules both ways. Forward copies the limits, so the rule does not hold
 * the entity's lazily loaded map; backward passes the rule's map to the entity unchanged.
 */
final class CalendarInvocationRuleConverter extends EntityConverter<CalendarInvocationRuleEntity, CalendarInvocationRule> {
    protected CalendarInvocationRuleConverter() {
        super(CalendarInvocationRuleEntity.class, CalendarInvocationRule.class);
    }

    @Override
    public CalendarInvocationRule doForward(CalendarInvocationRuleEntity calendarInvocationRuleEntity) {
        return new CalendarInvocationRule(new HashMap<>(calendarInvocationRuleEntity.getInvocationLimits()));
    }

    @Override
    public CalendarInvocationRuleEntity doBackward(CalendarInvocationRule calendarInvocationRule) {
        return new CalendarInvocationRuleEntity(calendarInvocationRule.getInvocationLimits());
    }
}
