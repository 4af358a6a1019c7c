package com.veldetia.eventlink.core.tools.lookup;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class to collect all the file name related parts of the lookup import and export function.
 */
public class LookupFile {

    /**
     * File names built from these prefixes are matched again by LookupFileFilter and parsed back
     * by getTableNameFromDataDMPFileName, so changing a value breaks finding and reading files
     * already written.
     */
    public static String PARAMETER_PREFIX = "lookup_parameter_conf_";
    public static String TABLES_PREFIX = "lookup_server_table_conf_";
    public static String DATA_PREFIX = "lookup_data_";

    public static String DMP_SUFFIX = ".dmp";
    public static String CSV_SUFFIX = ".csv";
    public static String SQL_SUFFIX = ".sql";
    public static String LOG_SUFFIX = ".log";
    public static String IXF_SUFFIX = ".ixf";

    /** Return parameter file name.
     */
    public static String getParameterSQLFileName() {
        return getFileName(PARAMETER_PREFIX, SQL_SUFFIX);
    }

    /** Return tables file name.
     */
    public static String getTablesCSVFileName() {
        return getFileName(TABLES_PREFIX, CSV_SUFFIX);
    }

    /** Return data dmp file name.
     */
    public static String getDataDMPFileName(String tableName) {
        return getFileName(DATA_PREFIX, DMP_SUFFIX, tableName);
    }

    /** Return table name from data dmp file name.
     */
    public static String getTableNameFromDataDMPFileName(String fileName) {
        // The table name ends at the last underscore, the one before the timestamp, so table names
        // that contain underscores are kept whole.
        int nameEndIndex = fileName.lastIndexOf('_');
        int nameBeginIndex = DATA_PREFIX.length();

        // Also catches a name with no underscore (index -1) or one too short to hold the prefix.
        if (nameEndIndex < nameBeginIndex) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS63000", "Unable to retrive table name from file"));
        }

        // Example: "lookup_data_MY_TABLE_20240101120000.dmp" gives "MY_TABLE".
        String table = fileName.substring(nameBeginIndex, nameEndIndex);
        return table;
    }

    /** Create file name with prefix, timestamp and suffix.
     */
    private static String getFileName(String prefix, String suffix) {
        // A new SimpleDateFormat is made on each call because instances are not thread safe; the
        // 14-digit, second-resolution stamp means two names from the same prefix in the same
        // second are equal.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String exportTime = dateFormat.format(new Date());
        return prefix + exportTime + suffix;
    }

    /** Create data file name with prefix, table name, timestamp and suffix.
     */
    private static String getFileName(String prefix, String suffix, String tableName) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String exportTime = dateFormat.format(new Date());
        // The "_" before the timestamp is the separator that getTableNameFromDataDMPFileName looks
        // for.
        return prefix + tableName + "_" + exportTime + suffix;
    }
}
