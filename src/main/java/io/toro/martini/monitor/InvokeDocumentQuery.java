/*
 * Mutable criteria over the fields that every invoke document shares. Text fields take sets of
 * Term values, numeric and time fields take a Range, and success takes a nullable Boolean. The
 * HTTP and endpoint query subclasses add criteria for their own fields.
 */
package io.toro.martini.monitor;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Set;

/**
 * Criteria on invoke documents of every kind; a field left {@code null} does not restrict.
 */
public class InvokeDocumentQuery {

    private Set<Term> id;
    private Set<Term> associatedTrackerId;
    private Set<Term> packageName;
    private Set<Term> service;
    private Set<Term> user;
    private Set<Term> userGroups;
    /**
     * Boxed so that three states are possible: null puts no restriction on success, while true or
     * false selects one outcome.
     */
    private Boolean success;
    /**
     * The range uses LocalDateTime, whereas InvokeDocument stores the invoke time as epoch
     * milliseconds in a long.
     */
    private Range<LocalDateTime> timeInvoked;
    /**
     * Range<Long> matches the long response time kept on InvokeDocument.
     */
    private Range<Long> responseTime;
    private Range<BigDecimal> invokeCost;

    public Set<Term> getId() {
        return id;
    }

    public void setId(Set<Term> id) {
        this.id = id;
    }

    public Set<Term> getAssociatedTrackerId() {
        return associatedTrackerId;
    }

    public void setAssociatedTrackerId(Set<Term> associatedTrackerId) {
        this.associatedTrackerId = associatedTrackerId;
    }

    public Set<Term> getPackageName() {
        return packageName;
    }

    public void setPackageName(Set<Term> packageName) {
        this.packageName = packageName;
    }

    public Set<Term> getService() {
        return service;
    }

    public void setService(Set<Term> service) {
        this.service = service;
    }

    public Set<Term> getUser() {
        return user;
    }

    public void setUser(Set<Term> user) {
        this.user = user;
    }

    public Set<Term> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(Set<Term> userGroups) {
        this.userGroups = userGroups;
    }

    /**
     * Returns a Boolean that may be null, so unboxing the result straight into a boolean throws a
     * NullPointerException when success was never set.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Range<LocalDateTime> getTimeInvoked() {
        return timeInvoked;
    }

    public void setTimeInvoked(Range<LocalDateTime> timeInvoked) {
        this.timeInvoked = timeInvoked;
    }

    public Range<Long> getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Range<Long> responseTime) {
        this.responseTime = responseTime;
    }

    public Range<BigDecimal> getInvokeCost() {
        return invokeCost;
    }

    public void setInvokeCost(Range<BigDecimal> invokeCost) {
        this.invokeCost = invokeCost;
    }
}
