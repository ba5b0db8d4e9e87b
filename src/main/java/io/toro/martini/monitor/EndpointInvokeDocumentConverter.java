/*
 * Maps between EndpointInvokeDocumentEntity and EndpointInvokeDocument. It sets endpoint name and
 * type here and leaves the remaining fields to the inherited construct helpers.
 */
package io.toro.martini.monitor;

final class EndpointInvokeDocumentConverter
    extends InvokeDocumentConverter<EndpointInvokeDocumentEntity, EndpointInvokeDocument> {

  @Override
  protected EndpointInvokeDocument doForward(EndpointInvokeDocumentEntity endpointInvokeDocumentEntity) {
    // The builder is seeded with package, service, endpoint name and endpoint type;
    // constructInvokeDocument fills the rest.
    EndpointInvokeDocument.Builder builder =
        new EndpointInvokeDocument.Builder(
            endpointInvokeDocumentEntity.getPackageName(),
            endpointInvokeDocumentEntity.getServiceName(),
            endpointInvokeDocumentEntity.getEndpointName(),
            endpointInvokeDocumentEntity.getEndpointType());

    return constructInvokeDocument(builder, endpointInvokeDocumentEntity);
  }

  @Override
  protected EndpointInvokeDocumentEntity doBackward(EndpointInvokeDocument endpointInvokeDocument) {
    EndpointInvokeDocumentEntity entity = new EndpointInvokeDocumentEntity();
    entity.setEndpointName(endpointInvokeDocument.getEndpointName());
    entity.setEndpointType(endpointInvokeDocument.getEndpointType());
    // The endpoint fields are set first; the helper then copies the shared document fields.
    return constructInvokeDocumentEntity(entity, endpointInvokeDocument);
  }

  @Override
  protected boolean supported(Object object) {
    if (object == null) {
      return false;
    }

    // Exact class comparison rejects subclasses of either type, so those fall through to another
    // converter.
    if (object.getClass() == EndpointInvokeDocument.class) {
      return true;
    }

    if (object.getClass() == EndpointInvokeDocumentEntity.class) {
      return true;
    }

    return false;
  }
}
