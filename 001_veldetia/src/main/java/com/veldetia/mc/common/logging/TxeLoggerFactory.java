package com.veldetia.mc.common.logging;

import com.veldetia.mc.node.logging.TxeLogger;

import java.util.logging.Logger;

/** Makes the internal node loggers, each backed by the java.util.logging logger of its name. */
public final class TxeLoggerFactory {

    private TxeLoggerFactory() {
    }

    public static TxeLogger getInternalLogger(final String name) {
        // A new wrapper on each call, over the java.util.logging logger looked up by that name.
        return new InternalLogger(Logger.getLogger(name));
    }

    private static final class InternalLogger implements TxeLogger {

        private final Logger logger;

        InternalLogger(final Logger logger) {
            this.logger = logger;
        }

        @Override
        public String toString() {
            return "TxeLogger[" + logger.getName() + "]";
        }
    }
}
