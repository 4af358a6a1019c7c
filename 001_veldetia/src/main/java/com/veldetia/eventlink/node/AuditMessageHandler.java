/*
 * Writes audit messages to Nodebase by code and parameters, optionally collapsing repeats of one
 * code through a TimerAggregator. Once setAggregationOn has run, handleMessage writes a code only
 * while the aggregator counts no earlier occurrence of it. The aggregator later calls
 * aggregationDone with the total, so one summary message stands for the suppressed ones. Every
 * write also requests a commit.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.AggregationInfo;
import com.veldetia.mc.common.AggregationListener;
import com.veldetia.mc.common.TimerAggregator;

/** Message writer with support to aggregate duplicate messages to system log, and aggregator callback. */
public class AuditMessageHandler implements AggregationListener {

    /**
     * Null until setAggregationOn is called; without it every message is written.
     */
    TimerAggregator auditMessageAggregator;

    public void setAggregationOn(int secondsToAggregate, long maxBufferSize) {
        auditMessageAggregator = new TimerAggregator(secondsToAggregate, maxBufferSize, this);
    }

    public void handleMessage(final String msgCode, final String... msgParams) {
        // The count is checked before aggregate, so the first occurrence is written and later ones
        // are only counted.
        if (auditMessageAggregator == null || auditMessageAggregator.count(msgCode) == 0L) {
            writeMessage(msgCode, msgParams);
        }
        if (auditMessageAggregator != null) {
            auditMessageAggregator.aggregate(msgCode);
        }
    }

    public void aggregationDone(final Object key, AggregationInfo info) {
        if (info.getTotalCount() < 2) {
            return; // no need to report single message
        }
        // The first occurrence was already written, so it is excluded: a code seen 4 times yields
        // ADAPTER100 with the code and "3".
        final long aggregated = info.getTotalCount() - 1;
        writeMessage("ADAPTER100", key.toString(), aggregated + "");
    }

    private void writeMessage(final String msgCode, final String... msgParams) {
        if (msgParams == null || msgParams.length == 0) {
            Nodebase.nb_msg(msgCode);
        } else if (msgParams.length == 1) {
            Nodebase.nb_msg1(msgCode, msgParams[0]);
        } else if (msgParams.length == 2) {
            Nodebase.nb_msg2(msgCode, msgParams[0], msgParams[1]);
        } else if (msgParams.length == 3) {
            Nodebase.nb_msg3(msgCode, msgParams[0], msgParams[1], msgParams[2]);
        } else if (msgParams.length == 4) {
            Nodebase.nb_msg4(msgCode, msgParams[0], msgParams[1], msgParams[2], msgParams[3]);
        } else if (msgParams.length >= 5) {
            // Parameters beyond the fifth are dropped.
            Nodebase.nb_msg5(msgCode, msgParams[0], msgParams[1], msgParams[2], msgParams[3], msgParams[4]);
        }

        Nodebase.nb_request_commit();
    }

    void close() {
        if (auditMessageAggregator != null) {
            auditMessageAggregator.close();
        }
    }
}
