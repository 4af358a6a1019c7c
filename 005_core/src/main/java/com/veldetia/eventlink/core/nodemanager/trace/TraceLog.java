package com.veldetia.eventlink.core.nodemanager.trace;

import java.util.logging.Handler;

/**
 * TraceLog has no log levels, except INFO.
 * But TraceLog has log types, like line types.
 */
public interface TraceLog {
    void registerStream(long streamID, String name, String path);

    void registerNode(long nodeID, String name);

    void unregisterStream(long streamID);

    void setHandler(Handler handler);

    /**
     * Stream and node ids of zero or less are logged as 0, and a stream id of 0 sends the line to
     * every registered stream file.
     */
    void log(long time, String message, long streamID, long nodeID, String source, String type);

    void log(TraceLogEntrySet entrySet);

    void log(String message, long streamID, long nodeID, String type);

    void log(String message, long streamID, String type);

    void log(String message, String type);
}
