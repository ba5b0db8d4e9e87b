package io.toro.martini.throttling;

import io.toro.martini.monitor.AbstractRuleMetadataQuery;

/**
 * Criteria on throttling rules, their invocation limits among them.
 */
public class ThrottlingRuleMetadataQuery extends AbstractRuleMetadataQuery {
    public static final String KEY_INVOCATION_RULE = "invocationRule";

    public void setInvocationRule(InvocationRuleQuery<?> invocationRule) {
        // A second call replaces the earlier criterion, since both use the same key.
        getQueryMap().put(KEY_INVOCATION_RULE, invocationRule);
    }
}
