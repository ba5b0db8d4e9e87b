/*
 * Maps the endpoint-specific invoke fields to the columns endpoint_name and endpoint_type of table
 * endpoint_invoke_document, on top of whatever InvokeDocumentEntity maps.
 */
package io.toro.martini.monitor;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "endpoint_invoke_document")
public class EndpointInvokeDocumentEntity extends InvokeDocumentEntity {
    /**
     * No length is given, so both columns use the JPA default length for strings.
     */
    @Column(name = "endpoint_name")
    private String endpointName;
    @Column(name = "endpoint_type")
    private String endpointType;

    public String getEndpointName() {
        return endpointName;
    }

    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointType() {
        return endpointType;
    }

    public void setEndpointType(String endpointType) {
        this.endpointType = endpointType;
    }
}
