/*
 * Stores and reads throttling rule metadata through Hibernate, converting persisted
 * ThrottlingRuleMetadataEntity rows to and from ThrottlingRuleMetadata with
 * ThrottlingRuleMetadataConverter. Every method works on the session bound to the current context
 * through getCurrentSession, so each call needs a current-session context to be in place. The
 * paged finders share one pattern: a count query runs first, a zero count returns Page.empty(),
 * and otherwise a select limited by the Pageable's offset and page size is run and wrapped with
 * the total. Most count and select queries use Hibernate's query cache in the entity's own cache
 * region; the RuleMetadataQuery finder does not.
 */
package io.toro.martini.throttling;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.monitor.MonitorRuleMetadataRepository;
import io.toro.martini.monitor.RuleMetadataPredicateProvider;
import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

/* package */ final class HibernateThrottlingMonitorRuleMetadataRepository
        implements MonitorRuleMetadataRepository<ThrottlingRuleMetadata> {
    private final SessionFactory sessionFactory;
    private final ThrottlingRuleMetadataConverter throttlingRuleMetadataConverter;
    private final String cacheRegion;
    /**
     * Supplies both the root entity class and the criteria predicates for the RuleMetadataQuery
     * finder.
     */
    private final RuleMetadataPredicateProvider predicateProvider;

    /**
     * Constructor.
     *
     * @param sessionFactory  Not {@code null}.
     * @param throttlingRuleMetadataConverter Not {@code null}.
     */
    public HibernateThrottlingMonitorRuleMetadataRepository(
            SessionFactory sessionFactory,
            ThrottlingRuleMetadataConverter throttlingRuleMetadataConverter) {
        // Only the session factory is null-checked; a null converter would fail only at the first
        // conversion.
        this.sessionFactory = Objects.requireNonNull(sessionFactory, "sessionFactory is null");
        this.throttlingRuleMetadataConverter = throttlingRuleMetadataConverter;
        this.cacheRegion = ThrottlingRuleMetadataEntity.CACHE_REGION;
        this.predicateProvider = new ThrottlingRuleMetadataPredicateProvider();
    }

    /**
     * Pages the rules whose enabled flag equals the argument, counting first so an empty match
     * skips the select.
     */
    @Override
    public Page<ThrottlingRuleMetadata> findAll(Pageable pageable, boolean enabled) {
        final Session session = sessionFactory.getCurrentSession();
        final CriteriaBuilder cb = session.getCriteriaBuilder();
        final CriteriaQuery<ThrottlingRuleMetadataEntity> criteriaQuery =
                cb.createQuery(ThrottlingRuleMetadataEntity.class);

        // Count query
        final CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        Root<ThrottlingRuleMetadataEntity> from = countQuery.from(ThrottlingRuleMetadataEntity.class);
        countQuery.select(cb.count(from));

        Path<Boolean> enabledPath = from.get("enabled");
        // true maps to "enabled is true" and false to "enabled is false", so rows whose enabled
        // column is null match neither.
        if (enabled) {
            countQuery.where(cb.isTrue(enabledPath));
        } else {
            countQuery.where(cb.isFalse(enabledPath));
        }

        Long total = session.createQuery(countQuery)
                .setCacheable(true)
                .setCacheRegion(cacheRegion)
                .getSingleResult();

        // A zero total returns Page.empty() instead of a DefaultPage, so the result does not carry
        // the requested Pageable.
        if (total == 0) {
            return Page.empty();
        }

        // Select query
        from = criteriaQuery.from(ThrottlingRuleMetadataEntity.class);
        criteriaQuery.select(from);

        enabledPath = from.get("enabled");
        if (enabled) {
            criteriaQuery.where(cb.isTrue(enabledPath));
        } else {
            criteriaQuery.where(cb.isFalse(enabledPath));
        }

        Query<ThrottlingRuleMetadataEntity> query =
                session.createQuery(criteriaQuery)
                        .setCacheable(true)
                        .setCacheRegion(cacheRegion);
        // For example, an offset of 40 with a page size of 20 returns rows 41 to 60 of the
        // matches; an offset past the total yields an empty list but the page still reports the
        // total.
        query.setFirstResult(pageable.getOffset());
        query.setMaxResults(pageable.getPageSize());

        // Each entity goes through doForward, which throws IllegalArgumentException when no filter
        // converter supports the entity's filter.
        List<ThrottlingRuleMetadata> rules = query.getResultList().stream()
                .map(throttlingRuleMetadataConverter::doForward)
                .collect(Collectors.toList());

        return new DefaultPage<>(rules, pageable, total);

    }

    /**
     * Find all throttling rules applying the {@link RuleMetadataQuery}.
     *
     * @param pageable  Not {@code null}.
     * @param query Not {@code null}.
     * @return Page, never {@code null}.
     */
    @Override
    public Page<ThrottlingRuleMetadata> findAll(Pageable pageable, RuleMetadataQuery query)  {
        // Filters by a RuleMetadataQuery; unlike the other finders, neither query here is
        // cacheable.
        Session session = sessionFactory.getCurrentSession();
        CriteriaBuilder cb = session.getCriteriaBuilder();
        Class<? extends ThrottlingRuleMetadataEntity> entityClass = predicateProvider.getEntityClass();

        // Count query
        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        Root<? extends ThrottlingRuleMetadataEntity> countRoot = countQuery.from(entityClass);
        countQuery.select(cb.count(countRoot));

        // convert is called once per query because each predicate list is bound to the root it was
        // built from; an empty list leaves the query unfiltered, so every row is counted.
        List<Predicate> countPredicates = predicateProvider.convert(cb, countRoot, query);
        if (!countPredicates.isEmpty()) {
            countQuery.where(countPredicates.toArray(new Predicate[0]));
        }

        Long total = session.createQuery(countQuery).getSingleResult();

        if (total == 0) {
            return Page.empty();
        }

        // Select query
        CriteriaQuery<? extends ThrottlingRuleMetadataEntity> selectQuery = cb.createQuery(entityClass);
        Root<? extends ThrottlingRuleMetadataEntity> selectRoot = selectQuery.from(entityClass);

        List<Predicate> selectPredicates = predicateProvider.convert(cb, selectRoot, query);
        if (!selectPredicates.isEmpty()) {
            selectQuery.where(selectPredicates.toArray(new Predicate[0]));
        }

        Query<? extends ThrottlingRuleMetadataEntity> hibernateQuery = session.createQuery(selectQuery);

        hibernateQuery.setFirstResult(pageable.getOffset());
        hibernateQuery.setMaxResults(pageable.getPageSize());

        List<ThrottlingRuleMetadata> rules = hibernateQuery.getResultList().stream()
                .map(throttlingRuleMetadataConverter::doForward)
                .collect(Collectors.toList());

        return new DefaultPage<>(rules, pageable, total);
    }

    /**
     * Pages every rule with no filter, using the cached count and select.
     */
    @Override
    public Page<ThrottlingRuleMetadata> findAll(Pageable pageable) {
        final Session session = sessionFactory.getCurrentSession();
        final CriteriaBuilder cb = session.getCriteriaBuilder();
        final CriteriaQuery<ThrottlingRuleMetadataEntity> criteriaQuery =
                cb.createQuery(ThrottlingRuleMetadataEntity.class);

        // Count query
        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        countQuery.select(cb.count(countQuery.from(ThrottlingRuleMetadataEntity.class)));

        Long total = session.createQuery(countQuery)
                .setCacheable(true)
                .setCacheRegion(cacheRegion)
                .getSingleResult();

        if (total == 0) {
            return Page.empty();
        }

        // Select query
        Root<ThrottlingRuleMetadataEntity> from = criteriaQuery.from(ThrottlingRuleMetadataEntity.class);
        criteriaQuery.select(from);

        Query<ThrottlingRuleMetadataEntity> query =
                session.createQuery(criteriaQuery)
                        .setCacheable(true)
                        .setCacheRegion(cacheRegion);
        query.setFirstResult(pageable.getOffset());
        query.setMaxResults(pageable.getPageSize());

        List<ThrottlingRuleMetadata> rules = query.getResultList().stream()
                .map(throttlingRuleMetadataConverter::doForward)
                .collect(Collectors.toList());

        return new DefaultPage<>(rules, pageable, total);
    }

    /**
     * Find a MonitorRule using {@link ThrottlingRuleMetadata#getId()}.
     *
     * @param id Not {@code null}.
     * @return Optional with the result, never {@code null}.
     */
    @Override
    public Optional<ThrottlingRuleMetadata> findById(String id)  {
        Session session = sessionFactory.getCurrentSession();
        // Long.valueOf throws NumberFormatException for a null or non-numeric id; session.get
        // returns null when no row has that key.
        ThrottlingRuleMetadataEntity entity = session.get(ThrottlingRuleMetadataEntity.class, Long.valueOf(id));

        if (entity == null) {
            return Optional.empty();
        }

        return Optional.of(throttlingRuleMetadataConverter.doForward(entity));
    }

    /**
     * Delete a MonitorRule using {@link ThrottlingRuleMetadata#getId()}.
     *
     * @param id Can be {@code null}.
     * @return {@code true} if deleted.
     */
    @Override
    public boolean deleteById(String id)  {
        // Null and empty ids return false before parsing, but any other non-numeric id still
        // throws NumberFormatException.
        if (Strings.isNullOrEmpty(id)){
            return false;
        }

        Session session = sessionFactory.getCurrentSession();
        ThrottlingRuleMetadataEntity entity = session.get(ThrottlingRuleMetadataEntity.class, Long.valueOf(id));

        if (entity == null) {
            return false;
        }

        // Deletion is scheduled on the session and reaches the database at flush; the entity's
        // cascade removes its invocation rule with it.
        session.delete(entity);
        return true;
    }

    /**
     * Find a MonitorRule by name.
     *
     * @param name Name. Can be {@code null}.
     * @return {@link Optional} which present if more result than 0. Never {@code null}.
     */
    @Override
    public Optional<ThrottlingRuleMetadata> findByName(String name)  {
        // Null or empty names short-circuit to empty without a query.
        if (Strings.isNullOrEmpty(name)){
            return Optional.empty();
        }

        Session session = sessionFactory.getCurrentSession();
        return findRuleByNameEntity(session, name)
                .map(throttlingRuleMetadataConverter::doForward);
    }

    /**
     * Delete a MonitorRule by name.
     *
     * @param name can be null.
     * @return {@code true} if deleted.
     */
    @Override
    public boolean deleteByName(String name)  {
        if (Strings.isNullOrEmpty(name)) {
            return false;
        }

        Session session = sessionFactory.getCurrentSession();

        // Uses the same cached name lookup as findByName, so a duplicated name raises
        // AssertionError here too.
        ThrottlingRuleMetadataEntity entity = findRuleByNameEntity(session, name).orElse(null);

        if (entity != null){
            session.delete(entity);
            return true;
        }

        return false;
    }

    @Override
    public boolean deleteByNames(String... names)  {
        if (names == null || names.length == 0) {
            return false;
        }

        Session session = sessionFactory.getCurrentSession();
        // A bulk HQL delete runs directly against the table, so entities are not loaded and
        // entity-level cascades are not applied; the entity name comes from the class's simple
        // name.
        Query query = session.createQuery(
                "DELETE FROM " + ThrottlingRuleMetadataEntity.class.getSimpleName() + " WHERE name IN (:names)");
        query.setParameterList("names", names);
        query.executeUpdate();
        // Returns true for any non-empty array, whether or not rows matched, because the count
        // from executeUpdate is discarded.
        return true;
    }

    @Override
    public ThrottlingRuleMetadata save(ThrottlingRuleMetadata rule) {
        // The converter builds a fresh entity carrying the rule's id; merge copies it onto the
        // persistent instance or inserts it, and the returned managed copy is converted back so
        // the caller gets the stored state.
        ThrottlingRuleMetadataEntity entity = throttlingRuleMetadataConverter.doBackward(rule);
        Session session = sessionFactory.getCurrentSession();
        ThrottlingRuleMetadataEntity newEntity = (ThrottlingRuleMetadataEntity) session.merge(entity);
        return throttlingRuleMetadataConverter.doForward(newEntity);
    }

    @Override
    public long size() {
        // Total row count across enabled and disabled rules, answered from the query cache when
        // possible.
        Session session = sessionFactory.getCurrentSession();
        final CriteriaBuilder cb = session.getCriteriaBuilder();
        final CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        countQuery.select(cb.count(countQuery.from(ThrottlingRuleMetadataEntity.class)));

        return session.createQuery(countQuery)
                .setCacheable(true)
                .setCacheRegion(cacheRegion)
                .getSingleResult();
    }

    /**
     * Cached equality lookup on name; no row maps to an empty Optional and more than one row to
     * AssertionError, since names are expected to be unique.
     */
    private Optional<ThrottlingRuleMetadataEntity> findRuleByNameEntity(Session session, String name) {
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<ThrottlingRuleMetadataEntity> criteriaQuery =
                cb.createQuery(ThrottlingRuleMetadataEntity.class);

        Root<ThrottlingRuleMetadataEntity> from = criteriaQuery.from(ThrottlingRuleMetadataEntity.class);
        criteriaQuery.where(cb.equal(from.get("name"), name));

        Query<ThrottlingRuleMetadataEntity> query =
                session.createQuery(criteriaQuery)
                        .setCacheable(true)
                        .setCacheRegion(cacheRegion);

        try {
            ThrottlingRuleMetadataEntity entity = query.getSingleResult();
            return Optional.ofNullable(entity);
        } catch (NoResultException e) {
            // Ignore
        } catch (NonUniqueResultException e) {
            throw new AssertionError("Name should never have duplciates.", e);
        }

        return Optional.empty();
    }

    @VisibleForTesting
    SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
