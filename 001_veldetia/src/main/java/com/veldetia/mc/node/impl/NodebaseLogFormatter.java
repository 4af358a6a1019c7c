package com.veldetia.mc.node.impl;

import com.veldetia.mc.common.StringUtils;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a log record for the nodebase diagnostics: level, logger name and message, then the
 * stack trace of an attached throwable. nodebase adds the time itself.
 */
public class NodebaseLogFormatter extends Formatter {

    @Override
    public String format(final LogRecord record) {
        final StringBuilder line = new StringBuilder();
        line.append(record.getLevel().getName()).append(' ').append(record.getLoggerName()).append(": ");
        // formatMessage fills the record's parameters into its message.
        line.append(formatMessage(record));
        // The trace goes on its own line; no separator is added at the end.
        if (record.getThrown() != null) {
            line.append(System.lineSeparator()).append(StringUtils.stackTraceToString(record.getThrown()));
        }
        return line.toString();
    }
}
