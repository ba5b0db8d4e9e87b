/*
 * Hibernate-backed store for invoke documents, working in the session bound to the current
 * context. The paged find, cost total and summary each first choose a predicate provider: the
 * first registered one whose support accepts the query, or else a default one. That provider names
 * the entity class to query and turns the query into criteria predicates. The composite converter
 * translates between entities and documents in both directions. Lookup and delete by id go
 * directly to the base entity class instead.
 */
package io.toro.martini.monitor;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Tuple;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

final class HibernateInvokeDocumentRepository implements InvokeDocumentRepository {

    private final SessionFactory sessionFactory;
    private final CompositeInvokeConverter converter;
    /**
     * Copied, so later changes to the caller's list have no effect here; list order sets which
     * provider takes precedence.
     */
    private final List<InvokeDocumentPredicateProvider> predicateProviders;
    /**
     * Used only when no registered provider supports the query.
     */
    private final DefaultInvokeDocumentPredicateProvider fallbackPredicateProvider;

    public HibernateInvokeDocumentRepository(final SessionFactory sessionFactory,
                                             final CompositeInvokeConverter converter,
                                             final List<InvokeDocumentPredicateProvider> predicateProviders) {
        this.sessionFactory = sessionFactory;
        this.converter = converter;
        this.predicateProviders = new ArrayList<>(predicateProviders);
        this.fallbackPredicateProvider = new DefaultInvokeDocumentPredicateProvider();
    }

    @Override
    public Page<InvokeDocument> find(final Pageable pageable) {
        // Both support and convert receive a null query on this path.
        return find(pageable, null);
    }

    @Override
    public Page<InvokeDocument> find(final Pageable pageable, final InvokeDocumentQuery query) {
        // getCurrentSession needs a session bound by the configured current-session context;
        // without one, Hibernate throws.
        final Session session = sessionFactory.getCurrentSession();

        final CriteriaBuilder cb = session.getCriteriaBuilder();

        // Select the appropriate predicate provider for the query
        InvokeDocumentPredicateProvider predicateProvider = getAppropriatePredicateProvider(query);
        final Class<? extends InvokeDocumentEntity> entityClass = predicateProvider.getEntityClass();

        final CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        // The count and the page query each build their predicates against their own root.
        final Root<? extends InvokeDocumentEntity> from = countQuery.from(entityClass);
        countQuery.select(cb.count(from));

        // These predicates refer to the count query's root, so they cannot be reused for the page
        // query.
        final List<Predicate> predicates = predicateProvider.convert(cb, from, query);
        if (!predicates.isEmpty()) {
            countQuery.where(predicates.toArray(new Predicate[0]));
        }

        final Long total = session.createQuery(countQuery).getSingleResult();
        // When nothing matches, this returns early and the page query never runs.
        if (total == 0L) {
            return Page.empty();
        }

        final CriteriaQuery<? extends InvokeDocumentEntity> cq = cb.createQuery(entityClass);
        // Predicates are built again against the page query's own root, so convert is called twice
        // for each find.
        final List<Predicate> pagePredicates = predicateProvider.convert(cb, cq.from(entityClass), query);
        if (!pagePredicates.isEmpty()) {
            cq.where(pagePredicates.toArray(new Predicate[0]));
        }

        final Query<? extends InvokeDocumentEntity> hibernateQuery = session.createQuery(cq);
        // The offset and size come straight from the pageable; for example, offset 40 with size 20
        // returns matching rows 41 to 60.
        hibernateQuery.setFirstResult(pageable.getOffset());
        hibernateQuery.setMaxResults(pageable.getPageSize());

        final List<InvokeDocument> documents = hibernateQuery.getResultList().stream()
                .map(entity -> converter.<InvokeDocument>convert(entity)).collect(Collectors.toList());

        // The total is the count query's result, not the size of this page.
        return new DefaultPage<InvokeDocument>(documents, pageable, total);
    }

    @Override
    public BigDecimal totalCost(InvokeDocumentQuery query) {
        final Session session = sessionFactory.getCurrentSession();

        final CriteriaBuilder cb = session.getCriteriaBuilder();

        // Select the appropriate predicate provider for the query
        InvokeDocumentPredicateProvider predicateProvider = getAppropriatePredicateProvider(query);
        final Class<? extends InvokeDocumentEntity> entityClass = predicateProvider.getEntityClass();

        final CriteriaQuery<BigDecimal> costQuery = cb.createQuery(BigDecimal.class);
        final Root<? extends InvokeDocumentEntity> from = costQuery.from(entityClass);
        // SQL SUM over no matching rows returns null, so this method can return null rather than
        // zero.
        costQuery.select(cb.sum(from.get("invokeCost")));

        final List<Predicate> predicates = predicateProvider.convert(cb, from, query);
        if (!predicates.isEmpty()) {
            costQuery.where(predicates.toArray(new Predicate[0]));
        }

        return session.createQuery(costQuery).getSingleResult();
    }

    @Override
    public InvokeDocument save(InvokeDocument document) {
        final Session session = sessionFactory.getCurrentSession();
        // The document is converted to an entity and merged, and the managed instance that merge
        // returns is converted back, so the result shows any values Hibernate assigned.
        final InvokeDocumentEntity entity = (InvokeDocumentEntity) session.merge(converter.convert(document));
        return converter.convert(entity);
    }

    @Override
    public boolean deleteById(final String id) {
        // A null or empty id returns false without opening a session.
        if (Strings.isNullOrEmpty(id)) {
            return false;
        }

        final Session session = sessionFactory.getCurrentSession();
        // Looks up through the base entity class, whatever provider the query methods would pick;
        // get returns null when no row has this id.
        final InvokeDocumentEntity entity = session.get(InvokeDocumentEntity.class, id);
        if (entity == null) {
            return false;
        }

        // Hibernate marks the entity for removal; the SQL delete runs when the session flushes.
        session.delete(entity);
        return true;
    }

    @Override
    public Optional<InvokeDocument> findById(final String id) {
        if (Strings.isNullOrEmpty(id)) {
            return Optional.empty();
        }

        final Session session = sessionFactory.getCurrentSession();
        // Same base-class lookup as deleteById; a missing row gives an empty Optional.
        final InvokeDocumentEntity entity = session.get(InvokeDocumentEntity.class, id);
        if (entity == null) {
            return Optional.empty();
        }

        return Optional.of(converter.convert(entity));
    }

    @Override
    public MonetizationBill getSummary(InvokeDocumentQuery query) {
        final Session session = sessionFactory.getCurrentSession();
        final CriteriaBuilder cb = session.getCriteriaBuilder();

        // Select the appropriate predicate provider for the query
        InvokeDocumentPredicateProvider predicateProvider = getAppropriatePredicateProvider(query);
        final Class<? extends InvokeDocumentEntity> entityClass = predicateProvider.getEntityClass();

        // Query total cost and total invokes
        final CriteriaQuery<Tuple> tupleQuery = cb.createTupleQuery();
        final Root<? extends InvokeDocumentEntity> root = tupleQuery.from(entityClass);
        // Tuple position 0 holds the cost sum and position 1 the row count; with no matches the
        // count is 0 and the sum is null.
        tupleQuery.multiselect(cb.sum(root.get("invokeCost")), cb.count(root));

        final List<Predicate> predicates = predicateProvider.convert(cb, root, query);
        if (!predicates.isEmpty()) {
            tupleQuery.where(predicates.toArray(new Predicate[0]));
        }

        final Tuple result = session.createQuery(tupleQuery).getSingleResult();
        final MonetizationBill.Builder builder = new MonetizationBill.Builder()
                .totalCost(result.get(0, BigDecimal.class))
                .totalInvokes(result.get(1, Long.class));

        // start/end dates
        Range<LocalDateTime> range = query.getTimeInvoked();
        // Each bound is copied only if present, so an open-ended range leaves the matching bill
        // date unset.
        if (range != null && range.getLowerBound() != null) {
            builder.startDate(range.getLowerBound());
        }
        if (range != null && range.getUpperBound() != null) {
            builder.endDate(range.getUpperBound());
        }

        return builder.build();
    }

    /**
     * The first match in list order wins; with providers [A, B] that both support a query, A is
     * used.
     */
    private InvokeDocumentPredicateProvider getAppropriatePredicateProvider(final InvokeDocumentQuery query) {
        InvokeDocumentPredicateProvider predicateProvider = fallbackPredicateProvider;
        for (InvokeDocumentPredicateProvider provider : predicateProviders) {
            if (provider.support(query)) {
                predicateProvider = provider;
                break;
            }
        }
        return predicateProvider;
    }

    /**
     * Package-private accessor for tests.
     */
    @VisibleForTesting
    SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
