package com.veldetia.eventlink.core.common.lookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the shell command lines that dump one lookup table with the vendor's export tool.
 */
public class LookupUtils {

	/**
	 * A db2 vendor gives two commands, connect then export, that must run in order in one session.
	 * Any other vendor gives a single tool command: pg_dump for postgresql, else exportToolPath.
	 */
	public static List<String> getExportCommandList(String tableName, LookupConnectionProperties properties, String fileName, String logFile, String exportToolPath) {
		List<String> cmdList = new ArrayList<>();

		String dbVendor = properties.getDbVendor();
		String dbUser = properties.getDbUser();
		String dbPasswd = properties.getDbPasswd();
		String dbType = properties.getDbType();
		String dbName = properties.getDbName();
		String dbHost = properties.getDbHost();
		String dbPort = properties.getDbPort();

		if (dbVendor.equalsIgnoreCase("db2")) {
			StringBuilder connect = new StringBuilder();
			connect.append("db2 connect to ").append(dbName);
			connect.append(" user ").append(dbUser);
			// The using clause is left out when the password is empty, so the connect runs without
			// one.
			if (!dbPasswd.isEmpty()) {
				connect.append(" using ").append(dbPasswd);
			}
			cmdList.add(connect.toString());

			// The db2 export writes IXF, so the .dmp suffix of the requested name is swapped for
			// .ixf.
			fileName = fileName.replace(LookupFile.DMP_SUFFIX, LookupFile.IXF_SUFFIX);
			StringBuffer cmd = new StringBuffer();
			cmd.append("db2 export to ");
			cmd.append(fileName).append(" of ixf ");
			cmd.append("messages ").append(logFile);
			cmd.append(" select * from ").append(tableName);
			cmdList.add(cmd.toString());

		} else if (dbVendor.equalsIgnoreCase("postgresql")) {
			// pg_dump's custom format, which pg_restore reads; the password is not on the command
			// line but in PGPASSWORD, and the messages go to the log file, both set by the caller.
			StringBuilder cmd = new StringBuilder("pg_dump");
			cmd.append(" -h ").append(dbHost).append(" -p ").append(dbPort);
			cmd.append(" -U ").append(dbUser).append(" -d ").append(dbName);
			cmd.append(" -t ").append(tableName).append(" -Fc -f ").append(fileName);
			cmdList.add(cmd.toString());

		} else {
			// SERVICE_NAME builds user/pass@//host:port/name, TWO_TASK builds user/pass@name, and
			// any other type gives plain user/pass.
			String strLogin = null;
			if (dbType.equals("SERVICE_NAME")) {
				strLogin = dbUser + "/" + dbPasswd + "@//" + dbHost + ":" + dbPort + "/" + dbName;
			} else {
				if (dbType.equals("TWO_TASK")) {
					strLogin = dbUser + "/" + dbPasswd + "@" + dbName;
				} else {
					strLogin = dbUser + "/" + dbPasswd;
				}
			}

			String cmd = exportToolPath + " " + strLogin + " TABLES=" + tableName + " FILE=" + fileName + " LOG=" + logFile + " OBJECT_CONSISTENT=Y";
			cmdList.add(cmd);
		}

		return cmdList;
	}
}
