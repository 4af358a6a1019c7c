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
        if (this == o) {
            return true;
        }
        // A null argument or one that is not a DBHostDirectory is never equal.
        if (!(o instanceof DBHostDirectory)) {
            return false;
        }
        DBHostDirectory hostDir = (DBHostDirectory) o;
        // Only entries whose type starts with "data" on both sides can be equal; any other type is
        // equal only to itself.
        if (hostDir.type.startsWith("data") && type.startsWith("data")) {
            if (hostDir.path.equals(path)) {
                return true;
            }
        }
        return false;
    }
}
