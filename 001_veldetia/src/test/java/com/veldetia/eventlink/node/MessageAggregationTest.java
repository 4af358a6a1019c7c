package com.veldetia.eventlink.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.veldetia.mc.common.TimerAggregator;

import org.junit.Test;

/** Node message aggregation as AdapterNodeContext sets it up from the node manager properties. */
public class MessageAggregationTest {

    @Test
    public void initReadsTheAggregationSettingsOfTheNodeManagerProperties() throws Exception {
        // src/test/resources/eventlink_home: threshold 3, time limit 60 s
        final AdapterNodeContext context = new AdapterNodeContext();
        context.initMessageAggregation();
        final TimerAggregator aggregator = context.messageHandler.auditMessageAggregator;
        assertNotNull(aggregator);
        aggregator.aggregate("NODEBASE001");
        aggregator.aggregate("NODEBASE001");
        // Two messages stay below the threshold of 3, so nothing is reported and the key keeps its
        // count.
        assertEquals(2L, aggregator.count("NODEBASE001"));
    }

    @Test
    public void aSingleMessageGetsNoSummaryAndIsWrittenAgainNextTime() {
        final AuditMessageHandler handler = new AuditMessageHandler();
        handler.setAggregationOn(0, 1);
        // the threshold of 1 ends the aggregation at once; a summary would need the native library
        handler.auditMessageAggregator.aggregate("NODEBASE001");
        // Zero shows the first message already reached the threshold and the key started afresh.
        assertEquals(0L, handler.auditMessageAggregator.count("NODEBASE001"));
    }
}
