/*
 * Root entity for invocation limits. Every subclass is stored in the single invocation_rule table,
 * and the string type column names the subclass of each row.
 */
package io.toro.martini.throttling;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * Calendar and rolling rules share the invocation_rule table, told apart by the type column.
 */
@Entity
@Table(name = "invocation_rule")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
public abstract class InvocationRuleEntity {

    /**
     * Filled in by the provider when the row is first saved. Rules of both kinds share this one id
     * sequence because they share the table.
     */
    @Id
    @Column(name = "invocation_rule_id", nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
