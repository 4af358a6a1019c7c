/*
 * Checked exception for failed connection-parameter checks, carrying a message and, through the
 * second constructor, the underlying cause.
 */
package com.veldetia.eventlink.core.tools.misc;

/**
 * Exception thrown during validation of connection parameters.
 */
@SuppressWarnings("serial")
public class ConnectionValidationException extends Exception {
	
    public ConnectionValidationException(String msg) {
        super(msg);
    }

    public ConnectionValidationException(String msg, Throwable t) {
        super(msg, t);
    }
}
