package com.veldetia.eventlink.core.tools.dblib.structs;

/**
 * Plain record of one directory on a host; equals is overridden but hashCode is not, so hash-based
 * collections will not treat equal entries as duplicates.
 */
public class DBHostDirectory {
    public String hostName;
    public String type;
    public String path;
    public int threshold;

    /**
     * Two data directories are equal when their paths are equal.
     */
    @Override
    public boolean equals(Object o) {
        // The cast throws ClassCastException for a non-DBHostDirectory argument, and a null
        // argument fails on the field access below.
        DBHostDirectory hostDir = (DBHostDirectory) o;
        // Only entries whose type starts with "data" on both sides can be equal; any other type is
        // never equal, not even to itself.
        if (hostDir.type.startsWith("data") && type.startsWith("data")) {
            if (hostDir.path.equals(path)) {
                return true;
            }
        }
        return false;
    }
}
