/*
 * Maps the HTTP-specific invoke fields to columns of table http_invoke_document. The url and user
 * agent columns declare lengths of 2000 and 1000, and the other string columns use the JPA default
 * length.
 */
package io.toro.martini.monitor;

import java.net.URL;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "http_invoke_document")
public class HttpInvokeDocumentEntity extends InvokeDocumentEntity {
    /**
     * The field type is java.net.URL, mapped to a column declared with length 2000.
     */
    @Column(name = "url", length = 2000)
    private URL url;
    @Column(name = "response_code")
    private String responseCode;
    @Column(name = "remote_address")
    private String remoteAddress;
    /**
     * A length of 1000 is declared for the user agent column.
     */
    @Column(name = "user_agent", length = 1000)
    private String userAgent;
    @Column(name = "user_platform")
    private String userPlatform;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserPlatform() {
        return userPlatform;
    }

    public void setUserPlatform(String userPlatform) {
        this.userPlatform = userPlatform;
    }
}
