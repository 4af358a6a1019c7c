/*
 * Collects trace entries in call order so that they can be logged together in a single
 * TraceLogImpl call.
 */
package com.veldetia.eventlink.core.nodemanager.trace;

import java.util.ArrayList;
import java.util.List;

public class TraceLogEntrySet {
    private List<TraceLogEntry> entries = new ArrayList<>();

    public void log(String message, long streamID, long nodeID, String type) {
        entries.add(new TraceLogEntry(message, streamID, nodeID, type));
    }

    /**
     * Returns the live list, so later calls to log on this set still add to it.
     */
    public List<TraceLogEntry> getEntries() {
        return entries;
    }
}
