package com.veldetia.eventlink.core.tools.dblib.structs;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable record of one el_hosts row with its directories, all public; the port getters serve the
 * update of the installation.
 */
public class DBHost {
    public String hostName;
    public String address;
    public int port;
    public int portRangeMin;
    public int portRangeMax;
    public int localTZ;
    public int ORIPort;
    /**
     * Starts as an empty list, so a host loaded with no directories still iterates without a null
     * check.
     */
    public List<DBHostDirectory> dirs = new ArrayList<DBHostDirectory>();

    /**
     * Only the port values have getters; the other values are read as public fields.
     */
    public int getPort() {
        return port;
    }

    public int getPortRangeMin() {
        return portRangeMin;
    }

    public int getPortRangeMax() {
        return portRangeMax;
    }
}
