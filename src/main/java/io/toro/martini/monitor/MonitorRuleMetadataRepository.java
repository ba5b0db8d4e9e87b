package io.toro.martini.monitor;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.rengine.RuleMetadataQuery;

import java.util.Optional;

/**
 * Stores rules of type R, each found by its id or its unique name.
 */
public interface MonitorRuleMetadataRepository<R> {

    Page<R> findAll(Pageable pageable, boolean enabled);

    Page<R> findAll(Pageable pageable, RuleMetadataQuery query);

    Page<R> findAll(Pageable pageable);

    /**
     * Takes the id as a String, though rules hold a long id.
     */
    Optional<R> findById(String id);

    boolean deleteById(String id);

    Optional<R> findByName(String name);

    boolean deleteByName(String name);

    /**
     * Takes names as varargs, so the signature allows passing none.
     */
    boolean deleteByNames(String... names);

    R save(R rule);

    long size();
}
