package com.veldetia.eventlink.core.tools.cleanup.exception;

import java.util.Arrays;

/**
 * A failed cleanup, named by its CLEANUPTOOLS error code and the values that go with it.
 */
@SuppressWarnings("serial")
public class CleanupException extends Exception {

    private final String errorCode;
    private final Object[] params;

    public CleanupException(String errorCode, Object[] params) {
        this(null, errorCode, params);
    }

    public CleanupException(Throwable cause, String errorCode, Object[] params) {
        super(errorCode + " " + Arrays.toString(params), cause);
        this.errorCode = errorCode;
        this.params = params;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object[] getParams() {
        return params;
    }
}
