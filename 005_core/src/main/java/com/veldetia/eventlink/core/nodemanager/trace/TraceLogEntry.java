/*
 * Holds one buffered trace line (message, stream id, node id and line type) without a timestamp;
 * TraceLogImpl assigns the time when the containing set is logged.
 */
package com.veldetia.eventlink.core.nodemanager.trace;

public class TraceLogEntry {
    private String message;
    private long streamID;
    private long nodeID;
    private String type;

    public TraceLogEntry(String message, long streamID, long nodeID, String type) {
        this.message = message;
        this.streamID = streamID;
        this.nodeID = nodeID;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public long getStreamID() {
        return streamID;
    }

    public long getNodeID() {
        return nodeID;
    }

    public String getType() {
        return type;
    }
}
