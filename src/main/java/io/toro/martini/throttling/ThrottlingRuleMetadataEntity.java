/*
 * JPA entity for the throttling_rule table that adds a one-to-one invocation rule to the shared
 * RuleMetadataEntity fields and is held in the second-level cache with READ_WRITE concurrency. The
 * repository reads and writes these rows and uses CACHE_REGION for its cached queries as well.
 */
package io.toro.martini.throttling;

import io.toro.martini.monitor.RuleMetadataEntity;

import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Throttling rule metadata entity holding the invocation rule.
 */
@Entity
@Table(name = "throttling_rule")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = ThrottlingRuleMetadataEntity.CACHE_REGION)
public class ThrottlingRuleMetadataEntity extends RuleMetadataEntity {
    public static final String CACHE_REGION = "io.toro.martini.throttling.ThrottlingRuleMetadataEntity";

    /**
     * The unique join column keeps two rules from pointing at one invocation rule; cascade ALL
     * with orphanRemoval saves and deletes the invocation rule along with this entity and deletes
     * the old one when it is replaced.
     */
    @JoinColumn(name="invocation_rule_id", unique=true)
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private InvocationRuleEntity invocationRule;

    public ThrottlingRuleMetadataEntity() {
        // Hibernate.
    }

    public ThrottlingRuleMetadataEntity(long id) {
        super(id);
    }

    public InvocationRuleEntity getInvocationRule() {
        return invocationRule;
    }

    public void setInvocationRule(InvocationRuleEntity invocationRule) {
        this.invocationRule = invocationRule;
    }

    /**
     * instanceof rather than getClass lets subclass instances compare equal; equality needs both
     * superclass equality and equal invocation rules.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThrottlingRuleMetadataEntity)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ThrottlingRuleMetadataEntity that = (ThrottlingRuleMetadataEntity) o;
        return Objects.equals(invocationRule, that.invocationRule);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the invocation rule so objects equal under equals hash
        // alike.
        return Objects.hash(super.hashCode(), invocationRule);
    }
}
