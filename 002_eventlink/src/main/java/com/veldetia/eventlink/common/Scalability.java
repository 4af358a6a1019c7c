/*
 * Maps the three scalability modes to the letters 'N', 'F' and 'S' and back.
 */
package com.veldetia.eventlink.common;

public enum Scalability {
    NONE, FREE, SPLIT;
    
    private static final char NONE_CHAR  = 'N';
    private static final char FREE_CHAR  = 'F';
    private static final char SPLIT_CHAR = 'S';
    
    public static Scalability fromDbChar(char c) {
        switch(c) {
        case NONE_CHAR:
            return NONE;
        case FREE_CHAR:
            return FREE;
        case SPLIT_CHAR:
            return SPLIT;
        default:
            // Unknown letters throw here instead of falling back to a default.
            throw new IllegalArgumentException("Invalid scalability value: '" + c + "'");
        }
    }
    
    public char toDbChar() {
        switch(this) {
        case NONE:
            return NONE_CHAR;
        case FREE:
            return FREE_CHAR;
        case SPLIT:
            return SPLIT_CHAR;
        // Never reached for the three constants, but the compiler needs it because the switch has
        // no return on every path otherwise.
        default:
            return NONE_CHAR;
        }
    }
}
