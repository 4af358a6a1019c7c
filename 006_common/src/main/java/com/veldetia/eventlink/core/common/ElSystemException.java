package com.veldetia.eventlink.core.common;

/**
 * A runtime exception for exceptions that are thrown to indicate a runtime problem in the system.
 * 
 */
public class ElSystemException extends RuntimeException {

    /**
     * Unchecked, so callers can throw it through methods that declare no checked exceptions.
     */
    public ElSystemException() {
        super();
    }

    public ElSystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public ElSystemException(String message) {
        super(message);
    }

    public ElSystemException(Throwable cause) {
        super(cause);
    }

}
