package com.veldetia.mc.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts occurrences by key. The aggregation of a key starts at its first occurrence and is
 * reported to the listener, then started afresh, when the time limit has passed since that first
 * occurrence or when the count reaches the threshold. A limit or threshold of zero is not used.
 */
public class TimerAggregator {

    private static final Logger logger = Logger.getLogger(TimerAggregator.class.getCanonicalName());

    private final long timeLimitMillis;
    private final long threshold;
    private final AggregationListener listener;
    private final Map<Object, Aggregation> aggregations = new LinkedHashMap<Object, Aggregation>();
    private Timer timer;

    public TimerAggregator(final int secondsToAggregate, final long threshold, final AggregationListener listener) {
        // Converted in long arithmetic, so 3 seconds gives 3000 and large second counts don't
        // overflow int.
        this.timeLimitMillis = secondsToAggregate * 1000L;
        this.threshold = threshold;
        this.listener = listener;
        if (timeLimitMillis > 0) {
            // Daemon thread, so pending reports never keep the JVM alive; with no time limit there
            // is no timer at all.
            timer = new Timer("TimerAggregator", true);
        }
    }

    /** The count of the key's current aggregation; 0 when none is running. */
    public synchronized long count(final Object key) {
        final Aggregation aggregation = aggregations.get(key);
        return aggregation == null ? 0L : aggregation.count;
    }

    public synchronized void aggregate(final Object key) {
        Aggregation aggregation = aggregations.get(key);
        if (aggregation == null) {
            aggregation = new Aggregation(key);
            aggregations.put(key, aggregation);
            if (timer != null) {
                // Scheduled once, at the first occurrence; later ones don't move the deadline.
                // With 5 s, occurrences at 0 s and 4 s report at 5 s.
                timer.schedule(aggregation, timeLimitMillis);
            }
        }
        // Counted before the check, so a threshold of 3 reports on the third call with a count of
        // 3.
        aggregation.count++;
        if (threshold > 0 && aggregation.count >= threshold) {
            report(aggregation);
        }
    }

    /** Reports all running aggregations and stops the timer. */
    public synchronized void close() {
        // After close, aggregate still counts, but only the threshold can report.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Copied first because report removes entries from the map being iterated.
        for (final Aggregation aggregation : new ArrayList<Aggregation>(aggregations.values())) {
            report(aggregation);
        }
    }

    private void report(final Aggregation aggregation) {
        // Cancelled so a report by threshold or close isn't followed by a second one from the
        // timer.
        aggregation.cancel();
        // Removed before the listener is called, so the next aggregate starts a new count even if
        // the listener throws.
        aggregations.remove(aggregation.key);
        listener.aggregationDone(aggregation.key, new AggregationInfo(aggregation.count));
    }

    private class Aggregation extends TimerTask {

        private final Object key;
        private long count;

        Aggregation(final Object key) {
            this.key = key;
        }

        @Override
        public void run() {
            synchronized (TimerAggregator.this) {
                // a report by threshold or close may have come first
                if (aggregations.get(key) != this) {
                    return;
                }
                try {
                    report(this);
                } catch (final RuntimeException e) {
                    logger.log(Level.WARNING, "Failed to report the aggregation of " + key, e);
                }
            }
        }
    }
}
