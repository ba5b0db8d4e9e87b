/*
 * Provider for plain invoke-document entities that adds nothing beyond the shared filters. Because
 * it is built with InvokeDocumentQuery.class, support accepts every subtype of that query.
 */
package io.toro.martini.monitor;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

class DefaultInvokeDocumentPredicateProvider
    extends AbstractInvokeDocumentPredicateProvider<InvokeDocumentEntity, InvokeDocumentQuery> {

  public DefaultInvokeDocumentPredicateProvider() {
    super(InvokeDocumentQuery.class);
  }

  /**
   * This is left empty because the plain entity has no fields beyond the shared ones.
   */
  @Override
  protected void processPredicates(
      List<Predicate> predicates,
      CriteriaBuilder cb,
      Root<InvokeDocumentEntity> root,
      InvokeDocumentQuery query) {}

  @Override
  public Class<InvokeDocumentEntity> getEntityClass() {
    return InvokeDocumentEntity.class;
  }
}
