package com.veldetia.eventlink.core.tools.cleanup.exception;

import com.veldetia.eventlink.core.common.misc.Messages;

/**
 * A failed cleanup, named by its CLEANUPTOOLS error code; its message is the text of that code in
 * the message catalogue with the values that go with it.
 */
@SuppressWarnings("serial")
public class CleanupException extends Exception {

    private final String errorCode;

    public CleanupException(String errorCode, Object[] params) {
        // A cleanup failure with no underlying cause.
        this(null, errorCode, params);
    }

    public CleanupException(Throwable cause, String errorCode, Object[] params) {
        // The text is built once, here. The code is kept apart so that callers can test it without
        // parsing the text.
        super(Messages.getMessage(errorCode, params), cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
