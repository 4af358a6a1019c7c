/*
 * Converts numeric column types to constants using two code sets. Compact tables use NOT_INDEXED
 * (0) and INDEXED (1); other tables use MATCH (0), LIMITS (1) and RETURN (9).
 */
package com.veldetia.eventlink.services.lookup;

public enum LookupColumnType {

    MATCH(0), LIMITS(1), RETURN(9), NOT_INDEXED(0), INDEXED(1);

    private long typeLong;

    private LookupColumnType(long typeLong) {
        this.typeLong = typeLong;
    }

    public static LookupColumnType fromLong(long type, boolean isCompactTable) {
        if (isCompactTable) {
            // For a compact table the value 9 is rejected, even though RETURN carries it.
            if (NOT_INDEXED.typeLong == type) {
                return NOT_INDEXED;
            } else if (INDEXED.typeLong == type) {
                return INDEXED;
            } else {
                throw new IllegalArgumentException("Invalid type for compact table: " + type);
            }
        }
        // Declaration order makes 0 and 1 resolve to MATCH and LIMITS here, so NOT_INDEXED and
        // INDEXED come back only on the compact path.
        for (LookupColumnType t : LookupColumnType.values()) {
            if (t.typeLong == type) {
                return t;
            }
        }
        throw new IllegalArgumentException("Invalid type for normal table: " + type);
    }

    public long toLong() {
        return typeLong;
    }
}
