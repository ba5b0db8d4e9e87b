/*
 * Holds one page of query results as plain fields; the constructor stores its three arguments and
 * each getter hands one of them back unchanged.
 */
package io.toro.common.data;

import java.util.List;

public class DefaultPage<T> implements Page<T> {

    private final List<T> content;
    private final Pageable pageable;
    private final long total;

    /**
     * Stores the list as passed, without copying it. Page.empty() passes a null pageable and a
     * total of 0, so callers of getPageable() must allow for null.
     */
    public DefaultPage(List<T> content, Pageable pageable, long total) {
        this.content = content;
        this.pageable = pageable;
        this.total = total;
    }

    @Override
    public List<T> getContent() {
        return content;
    }

    @Override
    public Pageable getPageable() {
        return pageable;
    }

    @Override
    public long getTotalElements() {
        return total;
    }
}
