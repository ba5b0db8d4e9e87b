/*
 * An immutable invoke record for HTTP calls, holding the url, remote address, response code, user
 * agent and platform on top of the shared invoke fields. The url is fixed in the Builder
 * constructor, while the other HTTP values are optional chained setters. build() passes the
 * builder to the private constructor, which reads all values from it.
 */
package io.toro.martini.monitor;

import java.net.URL;

/**
 * The record of a service invoked over HTTP.
 */
public final class HttpInvokeDocument extends InvokeDocument {

    /**
     * The url is kept as a java.net.URL rather than a string.
     */
    private final URL url;
    private final String remoteAddress;
    /**
     * The response code is held as a String, not a number.
     */
    private final String responseCode;
    private final String userAgent;
    private final String userPlatform;

    private HttpInvokeDocument(Builder builder) {
        super(builder);
        this.url = builder.url;
        this.remoteAddress = builder.remoteAddress;
        this.responseCode = builder.responseCode;
        this.userAgent = builder.userAgent;
        this.userPlatform = builder.userPlatform;
    }

    public URL getUrl() {
        return url;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getUserPlatform() {
        return userPlatform;
    }

    /**
     * Only the url is required here. The four other HTTP fields are optional and stay null unless
     * their setter is called.
     */
    public static final class Builder extends InvokeDocument.Builder<Builder> {
        private final URL url;
        private String remoteAddress;
        private String responseCode;
        private String userAgent;
        private String userPlatform;

        /**
         * The url is final and can be given only here, together with the required package and
         * service names.
         */
        public Builder(String packageName, String serviceName, URL url) {
            super(packageName, serviceName);
            this.url = url;
        }

        public Builder remoteAddress(String remoteAddress) {
            this.remoteAddress = remoteAddress;
            return this;
        }

        public Builder responseCode(String responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder userPlatform(String userPlatform) {
            this.userPlatform = userPlatform;
            return this;
        }

        /**
         * Each call creates a new document from the builder's current values.
         */
        @Override
        public HttpInvokeDocument build() {
            return new HttpInvokeDocument(this);
        }
    }
}
