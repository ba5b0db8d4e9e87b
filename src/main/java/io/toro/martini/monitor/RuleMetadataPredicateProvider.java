/*
 * Contract for turning a rule metadata query into JPA criteria predicates against a root of entity
 * type T, with getEntityClass naming T.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public interface RuleMetadataPredicateProvider<T extends RuleMetadataEntity> {
    Class<T> getEntityClass();
    List<Predicate> convert(CriteriaBuilder cb, Root<T> root, RuleMetadataQuery query);
}
