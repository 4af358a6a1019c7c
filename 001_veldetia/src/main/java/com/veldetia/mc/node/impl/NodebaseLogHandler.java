/*
 * java.util.logging Handler that formats each loggable record with NodebaseLogFormatter, maps its
 * level through LevelTranslator, and passes both to nb_diag. The lock is static, so nb_diag calls
 * from all handler instances run one at a time, while formatting happens outside the lock.
 */
package com.veldetia.mc.node.impl;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.logging.LevelTranslator;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class NodebaseLogHandler extends Handler {

    private final static Object nodebaseLogLock = new Object();

    public NodebaseLogHandler() {
        Formatter formatter = new NodebaseLogFormatter();
        setFormatter(formatter);
    }

    @Override
    public void publish(final LogRecord record) {

        // Records below the handler level, or rejected by its filter, are dropped before any
        // formatting cost.
        if (!isLoggable(record)) {
            return;
        }

        final String logStr = getFormatter().format(record);
        final int internalRecordLevel = LevelTranslator.javaToNodebase(record.getLevel());

        synchronized (nodebaseLogLock) {
            Nodebase.nb_diag(internalRecordLevel, logStr);
        }
    }
  
    @Override
    public void close() throws SecurityException {
    }
    
    @Override
    public void flush() {
    }
}
