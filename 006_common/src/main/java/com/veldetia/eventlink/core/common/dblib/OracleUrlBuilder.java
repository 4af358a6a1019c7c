/*
 * Builds Oracle thin-driver JDBC URLs from a net service name, a host, port and service name, or a
 * host, port and SID.
 */
package com.veldetia.eventlink.core.common.dblib;

public class OracleUrlBuilder {

    private static final String THIN_DRIVER_PREFIX = "jdbc:oracle:thin:@";

    public static String forTwoTask(String dbName) {
        return THIN_DRIVER_PREFIX + dbName;
    }

    /**
     * forService("db", 1521, "orcl") gives jdbc:oracle:thin:@//db:1521/orcl.
     */
    public static String forService(String host, int port, String serviceName) {
        return THIN_DRIVER_PREFIX + "//" + host + ':' + port + '/' + serviceName;
    }

    /**
     * Uses colons throughout and no leading slashes.
     */
    public static String forSID(String host, int port, String sid) {
        return THIN_DRIVER_PREFIX + host + ':' + port + ':' + sid;
    }

}
