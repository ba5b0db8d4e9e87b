/*
 * Maps the columns shared by rule tables onto each entity class that extends it; as a mapped
 * superclass it has no table of its own. The id comes from the persistence provider, and the
 * optional filter is linked one to one through filter_rule_id. Equality and hashing cover every
 * column, including the id and the filter.
 */
package io.toro.martini.monitor;

import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;

/**
 * The columns every rule table has; the optional filter is saved and deleted with its rule.
 */
@MappedSuperclass
public abstract class RuleMetadataEntity {

    @Id
    @Column(name = "rule_id", nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    /**
     * When the schema is generated from this mapping, this column gets a unique constraint, so two
     * rules in one table cannot share a name.
     */
    @Column(name = "name", nullable = false, unique = true)
    private String name;

    @Column(name = "description", length = 1000)
    private String description;

    @Column(name = "priority", nullable = false)
    private int priority;

    @Column(name = "enabled", nullable = false)
    private boolean enabled;

    @Column(name = "invoke_service", length = 1000)
    private String invokeService;

    /**
     * The unique join column keeps one filter per rule. Because orphanRemoval is set, clearing or
     * replacing the filter deletes the old filter row at flush.
     */
    @JoinColumn(name = "filter_rule_id", unique = true)
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private GenericFilterRuleMetadataEntity filter;

    public RuleMetadataEntity() {
    }

    public RuleMetadataEntity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getInvokeService() {
        return invokeService;
    }

    public void setInvokeService(String invokeService) {
        this.invokeService = invokeService;
    }

    public GenericFilterRuleMetadataEntity getFilter() {
        return filter;
    }

    public void setFilter(GenericFilterRuleMetadataEntity filter) {
        this.filter = filter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof accepts any subclass, so two rules of different kinds compare on these shared
        // columns alone.
        if (!(o instanceof RuleMetadataEntity)) return false;
        RuleMetadataEntity that = (RuleMetadataEntity) o;
        return id == that.id && priority == that.priority && enabled == that.enabled
                && Objects.equals(name, that.name) && Objects.equals(description, that.description)
                && Objects.equals(invokeService, that.invokeService) && Objects.equals(filter, that.filter);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, including the filter's own hash, so
        // the two stay consistent.
        return Objects.hash(id, name, description, priority, enabled, invokeService, filter);
    }
}
