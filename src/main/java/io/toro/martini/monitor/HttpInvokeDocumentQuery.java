/*
 * Adds criteria for url, response code, remote address, user agent and user platform to the shared
 * invoke criteria. Each criterion is a set of Term values.
 */
package io.toro.martini.monitor;

import java.util.Set;

/**
 * Criteria on HTTP invoke documents only; url terms are read as URLs.
 */
public class HttpInvokeDocumentQuery extends InvokeDocumentQuery {

    /**
     * All five fields stay null until set, so an HTTP query that sets none of them restricts only
     * by the shared criteria.
     */
    private Set<Term> url;
    private Set<Term> responseCode;
    private Set<Term> remoteAddress;
    private Set<Term> userAgent;
    private Set<Term> userPlatform;

    public Set<Term> getUrl() {
        return url;
    }

    public void setUrl(Set<Term> url) {
        this.url = url;
    }

    public Set<Term> getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Set<Term> responseCode) {
        this.responseCode = responseCode;
    }

    public Set<Term> getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(Set<Term> remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public Set<Term> getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(Set<Term> userAgent) {
        this.userAgent = userAgent;
    }

    public Set<Term> getUserPlatform() {
        return userPlatform;
    }

    public void setUserPlatform(Set<Term> userPlatform) {
        this.userPlatform = userPlatform;
    }
}
