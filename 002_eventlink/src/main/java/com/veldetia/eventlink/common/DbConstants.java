/*
 * Converts booleans to and from two flag encodings, the characters '0'/'1' and the numbers 0/1.
 */
package com.veldetia.eventlink.common;

public class DbConstants {
    public static final char FALSE = '0';
    public static final char TRUE = '1';
    
    public static final long LONG_FALSE = 0;
    public static final long LONG_TRUE = 1;
    
    public static char toBoolChar(boolean b) {
        return b ? TRUE : FALSE;
    }

    public static boolean fromBoolChar(char c) {
        // Any character other than '1' reads as false, not only '0'.
        return c == TRUE;
    }
    
    public static long toBoolLong(boolean b) {
        return b ? LONG_TRUE : LONG_FALSE;
    }

    public static boolean fromBoolLong(long l) {
        return l == LONG_TRUE;
    }

}
