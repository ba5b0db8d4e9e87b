/*
 * Base Guava Converter for invoke records; forward goes from entity to document, backward goes
 * from document to entity. Subclasses fill their type-specific fields and then call one of the two
 * final helpers, which copy the fields common to every invoke record. Both helpers cast to the
 * caller's T without a check, so a mismatched target type fails with ClassCastException where the
 * result is assigned.
 */
package io.toro.martini.monitor;

import com.google.common.base.Converter;

abstract class InvokeDocumentConverter<A extends InvokeDocumentEntity, B extends InvokeDocument>
        extends Converter<A, B> {

    @Override
    protected abstract B doForward(A entity);

    @Override
    protected abstract A doBackward(B document);

    /**
     * Package and service are not copied here; the subclass must already have put them on the
     * builder.
     */
    protected final <T extends InvokeDocument> T constructInvokeDocument(
            InvokeDocument.Builder builder, A entity) {
        builder.associatedTrackerId(entity.getAssociatedTrackerId());
        builder.invokeCost(entity.getInvokeCost());
        builder.success(entity.isSuccess());
        builder.timeInvoked(entity.getTimeInvoked());
        builder.user(entity.getUser());
        builder.id(entity.getId());
        builder.responseTime(entity.getResponseTime());
        builder.userGroups(entity.getUserGroups());
        return (T) builder.build();
    }

    /**
     * Also copies package, service and id, so a document that carries an id maps back to an entity
     * with that same id.
     */
    protected final <T extends InvokeDocumentEntity> T constructInvokeDocumentEntity(
            A entity, B document) {
        entity.setAssociatedTrackerId(document.getAssociatedTrackerId());
        entity.setInvokeCost(document.getInvokeCost());
        entity.setSuccess(document.isSuccess());
        entity.setTimeInvoked(document.getTimeInvoked());
        entity.setUser(document.getUser());
        entity.setPackageName(document.getPackageName());
        entity.setServiceName(document.getServiceName());
        entity.setId(document.getId());
        entity.setResponseTime(document.getResponseTime());
        entity.setUserGroups(document.getUserGroups());
        return (T) entity;
    }

    /**
     * Subclasses report which objects they convert; the HTTP version accepts only exact class
     * matches.
     */
    protected abstract boolean supported(Object object);
}
