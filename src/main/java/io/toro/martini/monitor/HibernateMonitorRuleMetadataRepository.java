/*
 * Stores and reads monitor rule metadata through Hibernate. Persisted MonitorRuleMetadataEntity
 * rows are turned into MonitorRuleMetadata values with the converter's doForward on the way out,
 * and values go back with doBackward on the way in. Every method uses the session bound by
 * getCurrentSession, so callers must already be inside a Hibernate-managed context or transaction.
 * Paged lookups first run a count query and return an empty page when it is zero; otherwise they
 * run the matching select, limited by the pageable's offset and size. Most queries here are cached
 * in one region, but the RuleMetadataQuery overload and the bulk name delete are not.
 */
package io.toro.martini.monitor;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.List;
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

final class HibernateMonitorRuleMetadataRepository
        implements MonitorRuleMetadataRepository<MonitorRuleMetadata> {

    private final SessionFactory sessionFactory;
    private final MonitorRuleMetadataConverter monitorRuleMetadataConverter;
    /**
     * Query-cache region name, the entity's fully qualified class name, so every cached query in
     * this repository shares a single region.
     */
    private final String cacheRegion;
    /**
     * Built here rather than injected; only the RuleMetadataQuery overload of findAll uses it.
     */
    private final RuleMetadataPredicateProvider predicateProvider;

    public HibernateMonitorRuleMetadataRepository(
            SessionFactory sessionFactory,
            MonitorRuleMetadataConverter monitorRuleMetadataConverter) {
        this.sessionFactory = sessionFactory;
        this.monitorRuleMetadataConverter = monitorRuleMetadataConverter;
        this.cacheRegion = MonitorRuleMetadataEntity.class.getName();
        this.predicateProvider = new MonitorRuleMetadataPredicateProvider();
    }

    /**
     * Returns one page of rules whose enabled flag equals the argument. For example, with 25
     * enabled rules, an offset of 20 and a page size of 10, the count gives total 25 and the
     * select returns 5 rules.
     */
    public Page<MonitorRuleMetadata> findAll(Pageable pageable, boolean enabled) {
        Session session = sessionFactory.getCurrentSession();
        
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<MonitorRuleMetadataEntity> criteriaQuery = cb.createQuery(MonitorRuleMetadataEntity.class);
        
        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        Root<MonitorRuleMetadataEntity> from = countQuery.from(MonitorRuleMetadataEntity.class);
        countQuery.select(cb.count(from));
        // The count and the select each need the filter built on their own root, because a
        // criteria root belongs to the query that created it.
        Path<Boolean> enabledPath = from.get("enabled");
        if (enabled) {
            countQuery.where(cb.isTrue(enabledPath));
        } else {
            countQuery.where(cb.isFalse(enabledPath));
        }
        
        Long total = session.createQuery(countQuery).setCacheable(true).setCacheRegion(cacheRegion)
                .getSingleResult();
        // A zero count returns early, so no select is issued and the returned page carries nothing
        // from the pageable.
        if (total == 0) {
            return Page.empty();
        }
        
        // The local is reassigned to a fresh root of the select query; reusing the count root
        // would tie the select to the wrong query.
        from = criteriaQuery.from(MonitorRuleMetadataEntity.class);
        criteriaQuery.select(from);
        enabledPath = from.get("enabled");
        if (enabled) {
            criteriaQuery.where(cb.isTrue(enabledPath));
        } else {
            criteriaQuery.where(cb.isFalse(enabledPath));
        }
        
        Query<MonitorRuleMetadataEntity> resultQuery = session.createQuery(criteriaQuery)
                .setCacheable(true).setCacheRegion(cacheRegion);
        resultQuery.setFirstResult(pageable.getOffset());
        resultQuery.setMaxResults(pageable.getPageSize());
        List<MonitorRuleMetadata> rules = resultQuery.getResultList().stream()
                .map(monitorRuleMetadataConverter::doForward).collect(Collectors.toList());

        return new DefaultPage<>(rules, pageable, total);
    }

    /**
     * Same count-then-select flow as the enabled overload, but with no filter, so the total equals
     * size().
     */
    public Page<MonitorRuleMetadata> findAll(Pageable pageable) {
        Session session = sessionFactory.getCurrentSession();
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<MonitorRuleMetadataEntity> criteriaQuery = cb.createQuery(MonitorRuleMetadataEntity.class);
        
        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        countQuery.select(cb.count(countQuery.from(MonitorRuleMetadataEntity.class)));
        Long total = session.createQuery(countQuery).setCacheable(true).setCacheRegion(cacheRegion)
                .getSingleResult();
        if (total == 0) {
            return Page.empty();
        }
        
        Root<MonitorRuleMetadataEntity> from = criteriaQuery.from(MonitorRuleMetadataEntity.class);
        criteriaQuery.select(from);
        
        Query<MonitorRuleMetadataEntity> resultQuery = session.createQuery(criteriaQuery)
                .setCacheable(true).setCacheRegion(cacheRegion);
        resultQuery.setFirstResult(pageable.getOffset());
        resultQuery.setMaxResults(pageable.getPageSize());
        List<MonitorRuleMetadata> rules = resultQuery.getResultList().stream()
                .map(monitorRuleMetadataConverter::doForward).collect(Collectors.toList());

        return new DefaultPage<>(rules, pageable, total);
    }

    /**
     * Filters by a RuleMetadataQuery, using whatever entity class the predicate provider reports.
     * Predicates are generated twice, once per root, because each predicate is bound to its own
     * query's root. An empty predicate list adds no where clause, so every row matches.
     */
    public Page<MonitorRuleMetadata> findAll(Pageable pageable, RuleMetadataQuery query) {
        Session session = sessionFactory.getCurrentSession();
        CriteriaBuilder cb = session.getCriteriaBuilder();

        Class<? extends MonitorRuleMetadataEntity> entityClass = predicateProvider.getEntityClass();

        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        Root<? extends MonitorRuleMetadataEntity> countRoot = countQuery.from(entityClass);
        countQuery.select(cb.count(countRoot));
        List<Predicate> countPredicates = predicateProvider.convert(cb, countRoot, query);
        if (!countPredicates.isEmpty()) {
            countQuery.where(countPredicates.toArray(new Predicate[0]));
        }
        // Unlike the other paged lookups, neither this count nor the following select is cached.
        Long total = session.createQuery(countQuery).getSingleResult();
        if (total == 0) {
            return Page.empty();
        }

        CriteriaQuery<? extends MonitorRuleMetadataEntity> selectQuery = cb.createQuery(entityClass);
        Root<? extends MonitorRuleMetadataEntity> selectRoot = selectQuery.from(entityClass);
        List<Predicate> selectPredicates = predicateProvider.convert(cb, selectRoot, query);
        if (!selectPredicates.isEmpty()) {
            selectQuery.where(selectPredicates.toArray(new Predicate[0]));
        }
        Query<? extends MonitorRuleMetadataEntity> hibernateQuery = session.createQuery(selectQuery);
        hibernateQuery.setFirstResult(pageable.getOffset());
        hibernateQuery.setMaxResults(pageable.getPageSize());

        List<MonitorRuleMetadata> rules = hibernateQuery.getResultList().stream()
                .map(monitorRuleMetadataConverter::doForward).collect(Collectors.toList());
        return new DefaultPage<>(rules, pageable, total);
    }

    /**
     * Parses the id with Long.valueOf, so a non-numeric id throws NumberFormatException instead of
     * returning empty. A missing row gives an empty Optional.
     */
    public Optional<MonitorRuleMetadata> findById(String id) {
        Session session = sessionFactory.getCurrentSession();
        MonitorRuleMetadataEntity entity = session.get(MonitorRuleMetadataEntity.class, Long.valueOf(id));
        if (entity == null) {
            return Optional.empty();
        }
        return Optional.of(monitorRuleMetadataConverter.doForward(entity));
    }

    /**
     * Null or empty ids return false before parsing, but a non-numeric id still throws
     * NumberFormatException. True means a row was loaded and handed to session.delete.
     */
    public boolean deleteById(String id) {
        if (Strings.isNullOrEmpty(id)) {
            return false;
        }
        Session session = sessionFactory.getCurrentSession();
        MonitorRuleMetadataEntity entity = session.get(MonitorRuleMetadataEntity.class, Long.valueOf(id));
        if (entity == null) {
            return false;
        }
        session.delete(entity);
        return true;
    }

    /**
     * merge copies the detached entity's state onto a managed instance and returns that instance.
     * The managed copy, not the input, is converted back, so the caller sees the state Hibernate
     * now holds.
     */
    @Override
    public MonitorRuleMetadata save(MonitorRuleMetadata rule) {
        MonitorRuleMetadataEntity entity = monitorRuleMetadataConverter.doBackward(rule);
        Session session = sessionFactory.getCurrentSession();
        MonitorRuleMetadataEntity newEntity = (MonitorRuleMetadataEntity) session.merge(entity);
        return monitorRuleMetadataConverter.doForward(newEntity);
    }

    /**
     * Counts all rule rows with a cached count query.
     */
    public long size() {
        Session session = sessionFactory.getCurrentSession();
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = cb.createQuery(Long.class);
        criteriaQuery.select(cb.count(criteriaQuery.from(MonitorRuleMetadataEntity.class)));
        return session.createQuery(criteriaQuery).setCacheable(true).setCacheRegion(cacheRegion)
                .getSingleResult();
    }

    /**
     * Null or empty names return empty without querying.
     */
    public Optional<MonitorRuleMetadata> findByName(String name) {
        if (Strings.isNullOrEmpty(name)) {
            return Optional.empty();
        }
        Session session = sessionFactory.getCurrentSession();
        return findRuleByNameEntity(session, name).map(monitorRuleMetadataConverter::doForward);
    }

    /**
     * Loads the entity by name first so the delete goes through the session; returns false when
     * the name is blank or unmatched.
     */
    public boolean deleteByName(String name) {
        if (Strings.isNullOrEmpty(name)) {
            return false;
        }
        Session session = sessionFactory.getCurrentSession();
        MonitorRuleMetadataEntity entity = findRuleByNameEntity(session, name).orElse(null);
        if (entity != null) {
            session.delete(entity);
            return true;
        }
        return false;
    }

    /**
     * Bulk HQL delete keyed on the entity's simple name. It returns true whenever names is
     * non-empty, even if no row matched. It runs outside the persistence context, so instances
     * already loaded in this session are not updated.
     */
    public boolean deleteByNames(String... names) {
        if (names == null || names.length == 0) {
            return false;
        }
        Session session = sessionFactory.getCurrentSession();
        Query query = session.createQuery("DELETE FROM " + MonitorRuleMetadataEntity.class.getSimpleName()
                + " WHERE name IN (:names)");
        query.setParameterList("names", names);
        query.executeUpdate();
        return true;
    }

    /**
     * Exact equality lookup on name through a cached query. No match gives an empty Optional. A
     * NonUniqueResultException becomes an AssertionError, because names are treated as unique.
     */
    private Optional<MonitorRuleMetadataEntity> findRuleByNameEntity(Session session, String name) {
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<MonitorRuleMetadataEntity> criteriaQuery = cb.createQuery(MonitorRuleMetadataEntity.class);
        Root<MonitorRuleMetadataEntity> from = criteriaQuery.from(MonitorRuleMetadataEntity.class);
        criteriaQuery.where(cb.equal(from.get("name"), name));
        Query<MonitorRuleMetadataEntity> singleQuery = session.createQuery(criteriaQuery)
                .setCacheable(true).setCacheRegion(cacheRegion);

        try {
            MonitorRuleMetadataEntity entity = singleQuery.getSingleResult();
            return Optional.ofNullable(entity);
        } catch (NoResultException e) {
            return Optional.empty();
        } catch (NonUniqueResultException e) {
            throw new AssertionError("Name should never have duplciates.", e);
        }
    }

    /**
     * Package-private accessor so tests can reach the session factory.
     */
    @VisibleForTesting
    SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
