/*
 * Renders trace records for one stream's log file. Each line is a timestamp, the type, the source,
 * an optional bracketed node name and then the message. The file also gets two header lines naming
 * the stream and its internals path, and a closing tail line. Node names are looked up in the
 * shared TraceLogNames at format time, so a name registered later applies to later lines.
 */
package com.veldetia.eventlink.core.nodemanager.trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class TraceLogFormatter extends Formatter {
    private SimpleDateFormat dateFormat;
    private String streamName;
    private String streamPath;
    private TraceLogNames traceLogNames;

    public TraceLogFormatter(TraceLogNames traceLogNames, String streamName, String streamPath) {
        this.traceLogNames = traceLogNames;
        this.streamName = streamName;
        this.streamPath = streamPath;
        dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss.SSS");
    }

    @Override
    public String format(LogRecord record) {
        // The parameters are positional, so a record must carry four of them with a Long node id
        // at index 1, or the cast and lookup below fail.
        Object[] params = record.getParameters();
        // LogRecord param[0]: stream id
        // LogRecord param[1]: node id
        // LogRecord param[2]: source
        // LogRecord param[3]: type
        String nodeName = traceLogNames.getNodeName((Long)params[1]);
        // An id with no registered name leaves a single space. For example, type L, source NM and
        // node 7 named X give "L NM [X] msg", while an unnamed node gives "L NM msg".
        if (nodeName == null) {
            nodeName = " ";
        } else {
            nodeName = " [" + nodeName + "] ";
        }
        String logRecord = dateFormat.format(new Date(record.getMillis())) + " " + params[3] + " " + params[2] + nodeName
            + record.getMessage() + "\n";
        return logRecord;
    }

    @Override
    public String getHead(Handler handler) {
        String ts = dateFormat.format(new Date());
        String head = ts + " L NM Opened this log file for stream \"" + streamName + "\"\n"
            + ts + " L Stream internals in \"" + streamPath + "\"\n";
        return head;
    }

    @Override
    public String getTail(Handler handler) {
        String tail = dateFormat.format(new Date()) + " L NM Log closed\n";
        return tail;
    }
}
