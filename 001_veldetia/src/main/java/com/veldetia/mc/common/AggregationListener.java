package com.veldetia.mc.common;

/** Told by a TimerAggregator when the aggregation of a key is done. */
public interface AggregationListener {

    /**
     * Called with the aggregator's lock held, so a slow listener stalls every aggregate() caller.
     */
    void aggregationDone(Object key, AggregationInfo info);
}
