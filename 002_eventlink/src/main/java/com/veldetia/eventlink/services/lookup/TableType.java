/*
 * Converts between the table-type numbers 0, 1 and 2 and their constants. The numbers are
 * distinct, so fromLong inverts toLong, and any other number throws IllegalArgumentException.
 */
package com.veldetia.eventlink.services.lookup;

public enum TableType {

    NORMAL_MATCH(0), PRIORITY_MATCH(1), COMPACT_TABLE(2);

    private long typeLong;

    private TableType(long typeLong) {
        this.typeLong = typeLong;
    }

    public static TableType fromLong(long flag) {
        for (TableType t : TableType.values()) {
            if (t.typeLong == flag) {
                return t;
            }
        }
        throw new IllegalArgumentException("Invalid flag: " + flag);
    }

    public long toLong() {
        return typeLong;
    }
}
