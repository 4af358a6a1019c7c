package com.veldetia.mc.common;

/** The outcome of the aggregation of one key. */
public final class AggregationInfo {

    private final long totalCount;

    /**
     * Package-private; TimerAggregator makes one on each report, with the count reached.
     */
    AggregationInfo(final long totalCount) {
        this.totalCount = totalCount;
    }

    /** How many times the key was aggregated, the first time included. */
    public long getTotalCount() {
        return totalCount;
    }
}
