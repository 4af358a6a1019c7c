package com.veldetia.eventlink.core.nodemanager.trace;

import java.util.logging.Logger;

public class IsolatedLogger extends Logger {
    /**
     * Protected constructor for creating an anonymous logger. Doesn't register
     * the logger to a namespace.
     */
    protected IsolatedLogger(String name) {
        // A null resource bundle name and no LogManager registration keep this logger out of the
        // global namespace.
        super(name, null);
    }
}
