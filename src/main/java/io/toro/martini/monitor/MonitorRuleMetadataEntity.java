/*
 * JPA entity for monitor rules in table monitor_rule, adding a required cost to the shared rule
 * metadata. Instances are kept in a read-write second-level cache under the region named by
 * CACHE_REGION. equals and hashCode build on the base versions and add cost.
 */
package io.toro.martini.monitor;

import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "monitor_rule")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = MonitorRuleMetadataEntity.CACHE_REGION)
public class MonitorRuleMetadataEntity extends RuleMetadataEntity {
    public static final String CACHE_REGION = "io.toro.martini.monitor.MonitorRuleMetadataEntity";

    /**
     * Cost may not be null, and precision 14 with scale 5 matches the validation maximum of
     * 999999999.99999.
     */
    @DecimalMin("0")
    @DecimalMax("999999999.99999")
    @Column(name = "cost", nullable = false, scale = 5, precision = 14)
    private BigDecimal cost;

    public MonitorRuleMetadataEntity() {
    }

    public MonitorRuleMetadataEntity(long id) {
        super(id);
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    /**
     * Adds the cost on top of the base class equality, so two rules with equal cost but different
     * base fields are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparison uses BigDecimal.equals, which counts scale, so costs of 1.0 and 1.00 make two
        // rules unequal.
        if (!(o instanceof MonitorRuleMetadataEntity)) return false;
        if (!super.equals(o)) return false;
        MonitorRuleMetadataEntity that = (MonitorRuleMetadataEntity) o;
        return Objects.equals(cost, that.cost);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with cost, matching equals, so equal rules hash alike.
        return Objects.hash(super.hashCode(), cost);
    }
}
