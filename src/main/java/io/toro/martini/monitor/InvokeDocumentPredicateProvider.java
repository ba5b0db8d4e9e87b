/*
 * Contract for building JPA criteria predicates over one invoke-document entity type: support says
 * whether a query fits, getEntityClass names the root, and convert builds the predicates.
 */
package io.toro.martini.monitor;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

interface InvokeDocumentPredicateProvider<T extends InvokeDocumentEntity, Q extends InvokeDocumentQuery> {
    boolean support(InvokeDocumentQuery query);

    Class<T> getEntityClass();

    List<Predicate> convert(CriteriaBuilder cb, Root<T> root, Q query);
}
