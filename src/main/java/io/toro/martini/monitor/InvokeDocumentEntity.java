/*
 * Abstract JPA base entity for a stored record of one service invocation: its id, an optional
 * tracker link, when it was invoked and how long it took, package and service names, success flag,
 * cost, user and user groups. Under the table-per-class strategy, each concrete subclass gets its
 * own table that repeats all of these columns, and queries on this base type span those tables.
 * All state is set through plain setters or the id constructor. The only checks are the column
 * constraints and the bean validation bounds on cost.
 */
package io.toro.martini.monitor;

import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
public abstract class InvokeDocumentEntity {
    /**
     * The id comes from the generator registered here as "uuid", which is backed by the custom
     * strategy class. It can also be supplied through the id constructor or setId.
     */
    @Id
    @Column(name = "invoke_id", nullable = false)
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "io.toro.martini.monitor.UuidUnlessAssignedGenerator")
    private String id;
    /**
     * the trackerId if the invoke has a corresponding tracker
     */
    @Column(name = "associated_tracker_id", length = 40)
    private String associatedTrackerId;
    @Column(name = "time_invoked")
    private long timeInvoked; //time invoke method is triggered
    @Column(name = "response_time")
    private long responseTime;
    /**
     * Package name is required, and service name is required and limited to 1000 characters. A
     * null in either fails when the row is written.
     */
    @Column(name = "package_name", nullable = false)
    private String packageName;
    @Column(name = "service_name", nullable = false, length = 1000)
    private String serviceName;
    @Column(name = "success", nullable = false)
    private boolean success;
    /**
     * the cost of the invoke
     */
    @DecimalMin("0")
    @DecimalMax("999999999.99999")
    @Column(name = "cost", scale = 5, precision = 14)
    private BigDecimal invokeCost;

    /**
     * The user name is optional and has a 50-character column.
     */
    @Column(name = "user_name", length = 50)
    private String user;
    /**
     * Groups live in the separate table invoke_document_user_group, linked by invoke_id, with each
     * element limited to 20 characters. They are fetched eagerly, so they are loaded with the
     * entity itself. Being a Set, a duplicate group name is stored once.
     */
    @Column(name = "userGroups", length = 20)
    @CollectionTable(name = "invoke_document_user_group", joinColumns = @JoinColumn(name = "invoke_id"))
    @ElementCollection(fetch = FetchType.EAGER, targetClass = String.class)
    private Set<String> userGroups;

    /**
     * JPA needs this no-argument constructor. The id stays null until the generator or setId fills
     * it.
     */
    public InvokeDocumentEntity() {
    }

    /**
     * Presets the identifier so the row can be created with a known id.
     */
    public InvokeDocumentEntity(String id) {
        this.id = id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public String getAssociatedTrackerId() {
        return associatedTrackerId;
    }

    public long getTimeInvoked() {
        return timeInvoked;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isSuccess() {
        return success;
    }

    public BigDecimal getInvokeCost() {
        return invokeCost;
    }

    public String getUser() {
        return user;
    }

    /**
     * Returns the held set itself, not a copy, so changes to it change this entity's groups.
     */
    public Set<String> getUserGroups() {
        return userGroups;
    }

    public void setAssociatedTrackerId(String associatedTrackerId) {
        this.associatedTrackerId = associatedTrackerId;
    }

    public void setTimeInvoked(long timeInvoked) {
        this.timeInvoked = timeInvoked;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * The value is optional, with precision 14 and scale 5, which gives at most 9 integer and 5
     * fractional digits. The bean validation bounds allow 0 through 999999999.99999 and are
     * checked only when a validator runs, not by this setter.
     */
    public void setInvokeCost(BigDecimal invokeCost) {
        this.invokeCost = invokeCost;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Keeps the caller's set reference without copying it.
     */
    public void setUserGroups(Set<String> userGroups) {
        this.userGroups = userGroups;
    }
}
