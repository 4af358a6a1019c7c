/*
 * Turns trace calls into java.util.logging records that carry four positional parameters: stream
 * id, node id, source and type. It passes them to a private logger holding the one handler
 * installed by setHandler. Each shorter log overload fills in the current time, source NM and 0
 * for any omitted id before calling the full method. Stream registration is forwarded to that
 * handler, which must be a TraceLogHandler, so setHandler has to come before registerStream. Every
 * public method is synchronized on this instance.
 */
package com.veldetia.eventlink.core.nodemanager.trace;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * TraceLog has no log levels, except INFO.
 * But TraceLog has log types, like line types.
 */
@ExcludeObfuscate
public class TraceLogImpl implements TraceLog {
    /**
     * This logger is not registered with the LogManager, so no shared configuration reaches it.
     */
    private Logger traceLogger = new IsolatedLogger("tracelog");
    private TraceLogNames traceLogNames;

    public TraceLogImpl() {
        for (Handler handler: traceLogger.getHandlers()) {
            traceLogger.removeHandler(handler);
        }
        // Level.ALL together with no parent handlers lets every INFO record through and sends it
        // only to the handler installed here.
        traceLogger.setLevel(Level.ALL);
        traceLogger.setUseParentHandlers(false);
    }

    @ExcludeObfuscate
    public void setTraceLogNames(TraceLogNames traceLogNames) {
        this.traceLogNames = traceLogNames;
    }

    @Override
    public synchronized void registerStream(long streamID, String name, String path) {
        for (Handler handler : traceLogger.getHandlers()) {
            // The cast throws for any handler other than a TraceLogHandler.
            TraceLogHandler traceHandler = (TraceLogHandler) handler;
            traceHandler.addHandler(streamID, name, path);
        }
    }

    @Override
    public synchronized void registerNode(long nodeID, String name) {
        traceLogNames.registerNode(nodeID, name);
    }

    @Override
    public synchronized void unregisterStream(long streamID) {
        for (Handler handler : traceLogger.getHandlers()) {
            TraceLogHandler traceHandler = (TraceLogHandler) handler;
            traceHandler.removeHandler(streamID);
        }
    }

    @Override
    @ExcludeObfuscate
    public synchronized void setHandler(Handler handler) {
        handler.setLevel(Level.ALL);
        // Closing the previous handler closes all of its stream files, each of which writes a stop
        // line and a tail.
        for (Handler tmp: traceLogger.getHandlers()) {
            tmp.flush();
            tmp.close();
            traceLogger.removeHandler(tmp);
        }
        traceLogger.addHandler(handler);
    }

    @Override
    public synchronized void log(long time, String message, long streamID, long nodeID, String source, String type) {
        LogRecord record = new LogRecord(Level.INFO, message);
        Object[] params = new Object[4];
        record.setMillis(time);
        // Ids at or below zero collapse to 0, which TraceLogHandler treats as a broadcast to every
        // stream file.
        params[0] = new Long((streamID > 0) ? streamID : 0);
        params[1] = new Long((nodeID > 0) ? nodeID : 0);
        params[2] = source;
        params[3] = type;
        record.setParameters(params);
        traceLogger.log(record);
    }

    @Override
    public synchronized void log(TraceLogEntrySet entrySet) {
        // A single timestamp is used for the whole set, so its lines print with equal times and in
        // order.
        long time = System.currentTimeMillis();
        for (TraceLogEntry entry : entrySet.getEntries()) {
            log(time, entry.getMessage(), entry.getStreamID(), entry.getNodeID(), "NM", entry.getType());
        }
    }

    @Override
    public synchronized void log(String message, long streamID, long nodeID, String type) {
        log(System.currentTimeMillis(), message, streamID, nodeID, "NM", type);
    }

    @Override
    public synchronized void log(String message, long streamID, String type) {
        log(System.currentTimeMillis(), message, streamID, 0, "NM", type);
    }

    @Override
    public synchronized void log(String message, String type) {
        log(System.currentTimeMillis(), message, 0, 0, "NM", type);
    }

}
