/*
 * Converts between numeric column modes and constants. COMPACT shares the number 0 with EXACT and
 * is chosen only through the compact-table flag.
 */
package com.veldetia.eventlink.services.lookup;

public enum LookupColumnMode {

    EXACT(0), LONGEST(1), ANY(2), LONGEST_AND_ANY(3), COMPACT(0);

    private long modeLong;

    private LookupColumnMode(long modeLong) {
        this.modeLong = modeLong;
    }

    public static LookupColumnMode fromLong(long mode, boolean isCompactTable) {
        if (isCompactTable) {
            return COMPACT;
        }
        // Constants are scanned in declaration order, so 0 yields EXACT and never COMPACT. For
        // example, fromLong(3, false) returns LONGEST_AND_ANY.
        for (LookupColumnMode t : LookupColumnMode.values()) {
            if (t.modeLong == mode) {
                return t;
            }
        }
        throw new IllegalArgumentException("Invalid mode: " + mode);
    }

    public long toLong() {
        return modeLong;
    }
}
