/*
 * Holds an HTTP status code constant; the private constructor prevents instances.
 */
package com.veldetia.eventlink.core.common.misc;

public class Http {
    
    public static final int UNPROCESSABLE_ENTITY = 422;

    private Http() {
    }
}
