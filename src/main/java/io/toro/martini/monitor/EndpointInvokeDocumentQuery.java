/*
 * Adds endpoint name and type criteria to the shared invoke criteria. Each criterion is a set of
 * Term values.
 */
package io.toro.martini.monitor;

import java.util.Set;

/**
 * Criteria on endpoint invoke documents only.
 */
public class EndpointInvokeDocumentQuery extends InvokeDocumentQuery {

    /**
     * Both fields stay null until set, and a null field places no restriction on results.
     */
    private Set<Term> endpointName;
    private Set<Term> endpointType;

    public Set<Term> getEndpointName() {
        return endpointName;
    }

    public void setEndpointName(Set<Term> endpointName) {
        this.endpointName = endpointName;
    }

    public Set<Term> getEndpointType() {
        return endpointType;
    }

    public void setEndpointType(Set<Term> endpointType) {
        this.endpointType = endpointType;
    }
}
