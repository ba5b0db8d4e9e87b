/*
 * Handles endpoint invoke documents. It runs the shared invoke-document filters, then uses
 * processPredicates to add term filters on endpoint name and endpoint type. It accepts
 * EndpointInvokeDocumentQuery and its subtypes.
 */
package io.toro.martini.monitor;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

final class EndpointInvokeDocumentPredicateProvider
    extends AbstractInvokeDocumentPredicateProvider<
        EndpointInvokeDocumentEntity, EndpointInvokeDocumentQuery> {

  public EndpointInvokeDocumentPredicateProvider() {
    super(EndpointInvokeDocumentQuery.class);
  }

  @Override
  public Class<EndpointInvokeDocumentEntity> getEntityClass() {
    return EndpointInvokeDocumentEntity.class;
  }

  @Override
  protected void processPredicates(
      List<Predicate> predicates,
      CriteriaBuilder cb,
      Root<EndpointInvokeDocumentEntity> from,
      EndpointInvokeDocumentQuery query) {

    Expression<String> endpointName = from.get("endpointName");
    // Same MUST/MUST_NOT rules as the shared fields; a null or empty term set adds nothing.
    createTermPredicate(query.getEndpointName(), endpointName, cb).ifPresent(predicates::add);

    Expression<String> endpointType = from.get("endpointType");
    createTermPredicate(query.getEndpointType(), endpointType, cb).ifPresent(predicates::add);
  }
}
