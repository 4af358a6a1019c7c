/*
 * Fans trace records out to one rotating file handler per stream, keyed by stream id. A record
 * whose first parameter is a positive id goes only to that stream's file, and an id of 0 goes to
 * every open file. baseDir, append, maxSize, the name table and systemConfig are read when each
 * file handler is built, so the setters must run before addHandler. init subscribes to
 * configuration updates so that retention in days follows changes.
 */
package com.veldetia.eventlink.core.nodemanager.trace;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.SystemConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

@ExcludeObfuscate
public class TraceLogHandler extends Handler implements SystemConfig.Observer {
    /**
     * Re-registering an id replaces its entry, and removeHandler drops it; close leaves the
     * entries in place.
     */
    Map<Long, TraceLogRotatingFileHandler> handlers = new HashMap<>();
    private boolean append;
    private int maxSize;
    private String baseDir;
    private TraceLogNames traceLogNames;
    private SystemConfig systemConfig;

    @ExcludeObfuscate
    public void init() throws InitException {
        systemConfig.subscribeObserver(this);
    }

    @Override
    public void systemConfigUpdated() {
        for (TraceLogRotatingFileHandler handler : handlers.values()) {
            // Retention applies to files that are already open too, and the cast truncates the
            // configured day count to an int.
            handler.setMaxLogFileAge((int) systemConfig.getExecLogDays());
        }
    }

    @ExcludeObfuscate
    public void setSystemConfig(SystemConfig systemConfig) {
        this.systemConfig = systemConfig;
    }
    @ExcludeObfuscate
    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    @ExcludeObfuscate
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        for (TraceLogRotatingFileHandler handler : handlers.values()) {
            handler.setMaxSize(maxSize);
        }
    }

    @ExcludeObfuscate
    public void setAppend(boolean append) {
        this.append = append;
    }

    @ExcludeObfuscate
    public void setTraceLogNames(TraceLogNames traceLogNames) {
        this.traceLogNames = traceLogNames;
    }

    @Override
    public void publish(LogRecord record) {
        Object[] params = record.getParameters();
        Long id = (Long) params[0];
        // TraceLogImpl normalizes non-positive ids to 0, which means broadcast here; a positive id
        // with no open handler is dropped silently.
        if (id > 0) {
            Handler handler = handlers.get(id);
            if (handler != null) {
                handler.publish(record);
            }
        } else {
            for (TraceLogRotatingFileHandler handler : handlers.values()) {
                handler.publish(record);
            }
        }
    }

    public void addHandler(long streamID, String name, String path) {
        // Files go under baseDir with the prefix execution_trace_<name>, followed by date and
        // sequence suffixes from the rotating handler.
        TraceLogRotatingFileHandler handler = new TraceLogRotatingFileHandler(
            baseDir + "/", "execution_trace_" + name, TraceLogRotatingFileHandler.LOG_DATE_SEQ, append);
        handler.setFormatter(new TraceLogFormatter(traceLogNames, name, path));
        handler.setMaxLogFileAge((int) systemConfig.getExecLogDays());
        handler.setMaxSize(maxSize);
        // The old handler is flushed and closed so that its file receives the stop line and the
        // tail before it is dropped.
        TraceLogRotatingFileHandler oldHandler =  handlers.put(streamID, handler);
        if (oldHandler != null) {
            oldHandler.flush();
            oldHandler.close();
        }
        // Marks the start in the new file using stream 0, node 0, source NM and type L, which
        // matches the formatter's parameter layout.
        LogRecord record = new LogRecord(Level.INFO, "Logging started");
        Object[] params = new Object[4];
        params[0] = 0L;
        params[1] = 0L;
        params[2] = "NM";
        params[3] = "L";
        record.setParameters(params);
        handler.publish(record);
    }

    public void removeHandler(long streamID) {
        TraceLogRotatingFileHandler handler = handlers.remove(streamID);
        if (handler != null) {
            handler.flush();
            handler.close();
        }
    }

    @Override
    public void flush() {
        for (TraceLogRotatingFileHandler handler : handlers.values()) {
            handler.flush();
        }
    }

    @Override
    public void close() {
        for (TraceLogRotatingFileHandler handler : handlers.values()) {
            handler.close();
        }
    }

}
