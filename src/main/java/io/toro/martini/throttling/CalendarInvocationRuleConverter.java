package io.toro.martini.throttling;

import io.toro.martini.monitor.EntityConverter;

/**
 * Maps calendar invocation rules both ways by passing the limits map across unchanged; both sides
 * then share the same map instance.
 */
final class CalendarInvocationRuleConverter extends EntityConverter<CalendarInvocationRuleEntity, CalendarInvocationRule> {
    protected CalendarInvocationRuleConverter() {
        super(CalendarInvocationRuleEntity.class, CalendarInvocationRule.class);
    }

    @Override
    public CalendarInvocationRule doForward(CalendarInvocationRuleEntity calendarInvocationRuleEntity) {
        return new CalendarInvocationRule(calendarInvocationRuleEntity.getInvocationLimits());
    }

    @Override
    public CalendarInvocationRuleEntity doBackward(CalendarInvocationRule calendarInvocationRule) {
        return new CalendarInvocationRuleEntity(calendarInvocationRule.getInvocationLimits());
    }
}
