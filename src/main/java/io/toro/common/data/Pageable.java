package io.toro.common.data;

/**
 * Which slice of the results a page holds: the rows from {@code offset}, at most {@code pageSize}
 * of them.
 */
public final class Pageable {

    private final int offset;
    private final int pageSize;

    /**
     * Neither value is checked, so a negative offset or page size is kept as given.
     */
    public Pageable(int offset, int pageSize) {
        this.offset = offset;
        this.pageSize = pageSize;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageSize() {
        return pageSize;
    }
}
