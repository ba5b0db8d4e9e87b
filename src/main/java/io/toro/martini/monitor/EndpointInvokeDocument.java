/*
 * An immutable invoke record for endpoint calls. It extends the shared invoke fields with an
 * endpoint name and type, and all of its values are fixed when Builder.build() passes the builder
 * to the private constructor.
 */
package io.toro.martini.monitor;

/**
 * The record of a service invoked by an endpoint.
 */
public final class EndpointInvokeDocument extends InvokeDocument {

    private final String endpointName;
    private final String endpointType;

    private EndpointInvokeDocument(Builder builder) {
        super(builder);
        this.endpointName = builder.endpointName;
        this.endpointType = builder.endpointType;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getEndpointType() {
        return endpointType;
    }

    public static final class Builder extends InvokeDocument.Builder<Builder> {
        private final String endpointName;
        private final String endpointType;

        /**
         * Endpoint name and type are final and can be set only here, together with the required
         * package and service names. Every other shared field is set through the inherited chained
         * setters.
         */
        public Builder(String packageName, String serviceName, String endpointName, String endpointType) {
            super(packageName, serviceName);
            this.endpointName = endpointName;
            this.endpointType = endpointType;
        }

        /**
         * Each call creates a new document from the builder's current values, so one builder can
         * produce several documents.
         */
        @Override
        public EndpointInvokeDocument build() {
            return new EndpointInvokeDocument(this);
        }
    }
}
