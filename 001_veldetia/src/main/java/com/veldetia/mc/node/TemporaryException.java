package com.veldetia.mc.node;

/** A failure that passes: the node logs a warning and goes on. */
public class TemporaryException extends Exception {

    /**
     * Throw this rather than PermanentException when the node can go on.
     */
    public TemporaryException(final String message) {
        super(message);
    }

    public TemporaryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
