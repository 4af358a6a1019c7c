package com.veldetia.eventlink.core.tools.misc;

/**
 * Unchecked failure to read the environment: a missing variable or an unreadable settings file.
 */
@SuppressWarnings("serial")
public class EnvironmentException extends RuntimeException {

    /**
     * The cause is kept so the underlying failure shows in the stack trace.
     */
    public EnvironmentException(String msg, Throwable t) {
        super(msg, t);
    }
}
