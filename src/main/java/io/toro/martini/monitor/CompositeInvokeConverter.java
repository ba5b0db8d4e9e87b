/*
 * Routes each conversion between invoke documents and their entities to the first listed converter
 * whose supported check accepts the object, so list order sets precedence. It throws
 * IllegalArgumentException when no converter matches.
 */
package io.toro.martini.monitor;

import java.util.List;

final class CompositeInvokeConverter {

  private final List<InvokeDocumentConverter<? extends InvokeDocumentEntity, ? extends InvokeDocument>>
      converters;

  public CompositeInvokeConverter(
      List<InvokeDocumentConverter<? extends InvokeDocumentEntity, ? extends InvokeDocument>>
          converters) {
    this.converters = converters;
  }

  @SuppressWarnings("unchecked")
  public <T extends InvokeDocumentEntity> T convert(InvokeDocument document) {
    for (InvokeDocumentConverter converter : converters) {
      if (converter.supported(document)) {
        // doBackward maps a document to an entity. The cast to the caller's T is unchecked, so a
        // wrong T fails only when the caller uses the result.
        return (T) converter.doBackward(document);
      }
    }

    throw new IllegalArgumentException(
        "InvokeDocument class '" + document.getClass() + "' not supported");
  }

  @SuppressWarnings("unchecked")
  public <T extends InvokeDocument> T convert(InvokeDocumentEntity entity) {
    for (InvokeDocumentConverter converter : converters) {
      if (converter.supported(entity)) {
        // doForward maps an entity back to a document.
        return (T) converter.doForward(entity);
      }
    }

    throw new IllegalArgumentException(
        "InvokeDocumentEntity class '" + entity.getClass() + "'not supported");
  }
}
