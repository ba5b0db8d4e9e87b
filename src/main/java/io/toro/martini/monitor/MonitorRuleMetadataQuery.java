package io.toro.martini.monitor;

import java.math.BigDecimal;

/**
 * Criteria on monitor rules, their cost among them.
 */
public class MonitorRuleMetadataQuery extends AbstractRuleMetadataQuery {
    public static final String KEY_COST = "cost";

    /**
     * Stored in the shared query map under cost, beside the common criteria.
     */
    public void setCost(Range<BigDecimal> cost) {
        getQueryMap().put(KEY_COST, cost);
    }
}
