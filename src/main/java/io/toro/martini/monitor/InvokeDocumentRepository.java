/*
 * Reads and writes invoke documents. It pages through them with or without criteria, sums their
 * cost, and builds a billing summary from the same query type.
 */
package io.toro.martini.monitor;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * Stores the records of service invocations.
 */
public interface InvokeDocumentRepository {

    Page<InvokeDocument> find(Pageable pageable);

    Page<InvokeDocument> find(Pageable pageable, InvokeDocumentQuery query);

    BigDecimal totalCost(InvokeDocumentQuery query);

    InvokeDocument save(InvokeDocument document);

    /**
     * Returns a boolean, so a caller can tell whether a document with that id was deleted.
     */
    boolean deleteById(String id);

    Optional<InvokeDocument> findById(String id);

    MonetizationBill getSummary(InvokeDocumentQuery query);
}
