package io.toro.common.data;

import java.util.Collections;
import java.util.List;

/**
 * One page of results together with the number of results on all pages.
 */
public interface Page<T> {

    /**
     * A page with no content, a total of 0 and a null pageable.
     */
    static <T> Page<T> empty() {
        return new DefaultPage<>(Collections.emptyList(), null, 0);
    }

    List<T> getContent();

    /**
     * {@code null} for an empty page.
     */
    Pageable getPageable();

    long getTotalElements();
}
