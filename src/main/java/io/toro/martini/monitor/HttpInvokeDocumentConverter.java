/*
 * Converts HTTP invoke records between the persisted entity and HttpInvokeDocument. Each direction
 * copies only the HTTP fields (URL, remote address, response code, user agent and user platform).
 * It then finishes through InvokeDocumentConverter's shared helpers for the common invoke fields.
 * supported matches exact classes only, so subclasses of either type are rejected.
 */
package io.toro.martini.monitor;

final class HttpInvokeDocumentConverter
        extends InvokeDocumentConverter<HttpInvokeDocumentEntity, HttpInvokeDocument> {

    @Override
    protected HttpInvokeDocument doForward(HttpInvokeDocumentEntity httpInvokeDocumentEntity) {
        // Package, service and URL go to the builder constructor because the shared helper does
        // not set package or service on the document side.
        HttpInvokeDocument.Builder builder = new HttpInvokeDocument.Builder(
                httpInvokeDocumentEntity.getPackageName(),
                httpInvokeDocumentEntity.getServiceName(),
                httpInvokeDocumentEntity.getUrl())
                .remoteAddress(httpInvokeDocumentEntity.getRemoteAddress())
                .responseCode(httpInvokeDocumentEntity.getResponseCode())
                .userAgent(httpInvokeDocumentEntity.getUserAgent())
                .userPlatform(httpInvokeDocumentEntity.getUserPlatform());
        return constructInvokeDocument(builder, httpInvokeDocumentEntity);
    }

    @Override
    protected HttpInvokeDocumentEntity doBackward(HttpInvokeDocument httpInvokeDocument) {
        // Package and service are not set here; constructInvokeDocumentEntity copies them along
        // with the other common fields.
        HttpInvokeDocumentEntity entity = new HttpInvokeDocumentEntity();
        entity.setUrl(httpInvokeDocument.getUrl());
        entity.setRemoteAddress(httpInvokeDocument.getRemoteAddress());
        entity.setResponseCode(httpInvokeDocument.getResponseCode());
        entity.setUserAgent(httpInvokeDocument.getUserAgent());
        entity.setUserPlatform(httpInvokeDocument.getUserPlatform());
        return constructInvokeDocumentEntity(entity, httpInvokeDocument);
    }

    /**
     * Returns false for null; any other object passes only if its runtime class is exactly one of
     * the two HTTP types.
     */
    @Override
    protected boolean supported(Object object) {
        if (object == null) {
            return false;
        }
        if (object.getClass() == HttpInvokeDocumentEntity.class) {
            return true;
        }
        if (object.getClass() == HttpInvokeDocument.class) {
            return true;
        }
        return false;
    }
}
