package com.veldetia.mc.node;

/** A failure the node can't go on from: the node is aborted. */
public class PermanentException extends Exception {

    /**
     * Throw this rather than TemporaryException when the node must not go on.
     */
    public PermanentException(final String message) {
        super(message);
    }

    public PermanentException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
