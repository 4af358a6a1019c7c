/*
 * Tests TimerAggregator against a listener that stores each report as "key:count" in a shared
 * list. The constructor takes a time limit, a count threshold and the listener. Each case checks
 * which reports arrived and what count stays on each key: a report at the threshold, a report
 * after the time limit, and a report on close.
 */
package com.veldetia.mc.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TimerAggregatorTest {

    private final List<String> reports = new ArrayList<String>();

    private final AggregationListener listener = new AggregationListener() {
        public void aggregationDone(final Object key, final AggregationInfo info) {
            // The lock and notifyAll let a test wait on the list until a report arrives, whichever
            // thread delivers it.
            synchronized (reports) {
                reports.add(key + ":" + info.getTotalCount());
                reports.notifyAll();
            }
        }
    };

    @Test
    public void reachingTheThresholdReportsTheKeyAndStartsItAfresh() {
        // Time limit 0 and threshold 3: A reaches 3 on its third call, the fourth aggregate
        // overall, and is reported as A:3 with its count reset to 0, while B stays at 1.
        final TimerAggregator aggregator = new TimerAggregator(0, 3, listener);
        aggregator.aggregate("A");
        aggregator.aggregate("B");
        aggregator.aggregate("A");
        assertEquals(0, reports.size());
        aggregator.aggregate("A");
        assertEquals("[A:3]", reports.toString());
        assertEquals(0L, aggregator.count("A"));
        assertEquals(1L, aggregator.count("B"));
    }

    @Test
    public void theTimeLimitReportsAKeyThatStopsComing() throws InterruptedException {
        // Time limit 1 and threshold 0: two calls on A do not report by count, so the report the
        // test waits for comes from the time limit.
        final TimerAggregator aggregator = new TimerAggregator(1, 0, listener);
        aggregator.aggregate("A");
        aggregator.aggregate("A");
        synchronized (reports) {
            // Waits at most 5 seconds and recomputes the time left after each wake-up, because
            // wait can return early.
            final long end = System.currentTimeMillis() + 5000;
            while (reports.isEmpty() && System.currentTimeMillis() < end) {
                reports.wait(end - System.currentTimeMillis());
            }
        }
        assertEquals("[A:2]", reports.toString());
        assertEquals(0L, aggregator.count("A"));
    }

    @Test
    public void closeReportsWhatIsPendingInTheOrderItCame() {
        // The threshold of 10 is never reached, so only close reports, in first-arrival order: B,
        // then A.
        final TimerAggregator aggregator = new TimerAggregator(60, 10, listener);
        aggregator.aggregate("B");
        aggregator.aggregate("A");
        aggregator.aggregate("B");
        aggregator.close();
        assertEquals("[B:2, A:1]", reports.toString());
        // after close the threshold still counts, without a timer
        aggregator.aggregate("A");
        assertEquals(1L, aggregator.count("A"));
    }
}
