/*
 * Static helpers: one turns a throwable's printed stack trace into a string, as
 * NodebaseLogFormatter uses it, and one tests a string for non-null and non-empty.
 */
package com.veldetia.mc.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StringUtils {

    private StringUtils() {
    }

    public static String stackTraceToString(final Throwable throwable) {
        final StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static boolean hasLength(final String value) {
        return value != null && value.length() > 0;
    }
}
