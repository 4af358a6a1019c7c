/*
 * Builds export file names of the form prefix, optional table name plus underscore, current time
 * as yyyyMMddHHmmss, and suffix, and recovers the table name from a data dump name. Each call
 * reads the clock again, so two calls made a second apart give different names. The name constants
 * are shared with LookupUtils, which swaps the dump suffix for the ixf one.
 */
package com.veldetia.eventlink.core.common.lookup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LookupFile {

	public static String PARAMETER_PREFIX = "lookup_parameter_conf_";

	public static String TABLES_PREFIX = "lookup_server_table_conf_";

	public static String DATA_PREFIX = "lookup_data_";

	public static String DMP_SUFFIX = ".dmp";

	public static String CSV_SUFFIX = ".csv";

	public static String SQL_SUFFIX = ".sql";

	public static String LOG_SUFFIX = ".log";

	public static String IXF_SUFFIX = ".ixf";

	public static String getParameterSQLFileName() {
		return getFileName(PARAMETER_PREFIX, SQL_SUFFIX);
	}

	public static String getTablesCSVFileName() {
		return getFileName(TABLES_PREFIX, CSV_SUFFIX);
	}

	public static String getDataDMPFileName(String tableName) {
		return getFileName(DATA_PREFIX, DMP_SUFFIX, tableName);
	}

	public static String getTableNameFromDataDMPFileName(String fileName) {
		// The name is cut from the prefix end to the last underscore, so underscores inside the
		// table name survive. For example, "lookup_data_MY_TABLE_T.dmp" gives "MY_TABLE". With no
		// underscore after the 12-character prefix, substring throws
		// StringIndexOutOfBoundsException.
		String table = fileName.substring(DATA_PREFIX.length(), fileName.lastIndexOf('_'));
		return table;
	}

	private static String getFileName(String prefix, String suffix) {
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// threads.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String exportTime = dateFormat.format(new Date());
		return prefix + exportTime + suffix;
	}

	private static String getFileName(String prefix, String suffix, String tableName) {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String exportTime = dateFormat.format(new Date());
		return prefix + tableName + "_" + exportTime + suffix;
	}
}
