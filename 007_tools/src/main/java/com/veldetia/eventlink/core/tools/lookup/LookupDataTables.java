/*
 * Runs maintenance on lookup tables through a LookupDataSource. It lists registered non-file
 * tables, exports a table to a dump file, and imports one back by launching the vendor's
 * command-line tools. Import and export share one pattern: open a connection with auto-commit off,
 * lock the table through LookupTableUtil and commit, and confirm the current thread holds the
 * lock. They then run each command in turn, requiring exit status 0, and finally release the lock,
 * commit and close. exec launches the commands, adding PGPASSWORD for PostgreSQL. checkTable
 * reports whether a table exists, is empty or is missing.
 */
package com.veldetia.eventlink.core.tools.lookup;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.lookup.LookupUtils;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Lookup table operations 
 */
public class LookupDataTables
{
	private static Logger logger = Logger.getLogger(LookupDataTables.class.getName());

	/**
	 * Set by the default constructor or by setDataSource. The boolean constructor leaves it null,
	 * so setDataSource must be called before any operation.
	 */
	protected LookupDataSource dataSource = null;
	
	// Table status
	public enum TableStatus { TABLE_EXISTS, TABLE_EMPTY, TABLE_NOT_FOUND }
	
	/**
	 * Set and returned by exportLookupData; the fileName parameter of importLookupData hides it.
	 */
	private String fileName = null;

	public LookupDataTables() throws ToolException {
		try
		{
			// Building the data source reads the settings and tests one connection. SQLException
			// is mapped to SYSTEMTOOLS63002, and ToolException passes through unchanged.
			dataSource = new LookupDataSource();
			
		} 
		catch (SQLException e) {
			// Logs the cause's message when there is one, otherwise the exception's own.
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63002", e.getMessage()));	
		}
	}
	
	public List<DBStruct> loadLookupDataTables() throws ToolException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
        List<DBStruct> tables = new ArrayList<DBStruct>();

		// Selects only rows with is_file = 0. Each row becomes a DBStruct keyed "lookuptable_name"
		// and "source"; with no rows the list is empty.
		String select = "select lookuptable_name, source from lookuptable_register where is_file = 0";
	    try {
			conn = dataSource.getConnection();
			stmt = conn.createStatement();
			result = stmt.executeQuery(select);
			while (result.next())
			{
                DBStruct table = new DBStruct();
                table.setString("lookuptable_name", result.getString("lookuptable_name"));
                table.setString("source", result.getString("source"));
                tables.add(table);
			}					
		} 
		catch (SQLException e) {
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63003", e.getMessage()));
		} 
		finally {
			// Closes in reverse order of opening; close errors are ignored so the remaining
			// objects still get closed.
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ign) { }
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ign) { }
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ign) { }
			}
		}
		
	    return tables;
	}

	// Import to database using the provided data dump file 
	public void importLookupData(String tableName, String fileName, boolean dropTableFlag) throws ToolException {
		logger.fine("Attempt to import Lookup Data using file[" + fileName + "], table[" + tableName + "]");

		String logFile = "";
		Connection conn = null;
		Long id = null;

		try {
			conn = dataSource.getConnection();
			// Auto-commit is off so the lock row and the import work can be committed separately.
			conn.setAutoCommit(false);

			logger.finest("Locking tables before process");
			id = LookupTableUtil.lockLookupTable(conn, tableName, "IMP");
			// Committing makes the lock visible to other processes before the ownership check
			// reads it back.
			conn.commit();	// commit the lock before check

			// Verify table X is not locked by another process
			if (!LookupTableUtil.isAllTablesLockedByCurrentThread(conn, tableName))
				throw new ToolException(new ELMessage("SYSTEMTOOLS63000", "Table(s) locked by other process."));

			logger.finest("Table locked successfully. Begin to read file. ID is " + id);

			// The table is dropped before the import commands run.
			if (dropTableFlag)
			{
				dropTable(conn, tableName);
			}

			// The log name is the dump name with each DMP, then each IXF, suffix turned into
			// LOG_SUFFIX, prefixed with "imported_".
			logFile = "imported_" + fileName.replace(LookupFile.DMP_SUFFIX, LookupFile.LOG_SUFFIX);
            logFile = logFile.replace(LookupFile.IXF_SUFFIX, LookupFile.LOG_SUFFIX);

			// Commands run one after another. The first non-zero exit throws SYSTEMTOOLS63000 and
			// skips the rest, and each process is destroyed after use.
			for (String cmd : getImportCommandList(tableName, fileName, logFile))
			{
				Process p = null;
				try {
					p = exec(cmd, logFile);
					int exit = p.waitFor();
					if (exit != 0) throw new ToolException(new ELMessage("SYSTEMTOOLS63000", "import command failed. ExitStatus[" + exit + "]"));
				} finally {
					if (p != null) p.destroy();
				}
			}

			conn.commit();
		} catch (IOException e) {
			try { conn.rollback(); } catch (SQLException ign) { }	// clean up
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63000", e.getMessage()));
		} catch (InterruptedException e) {
			try { conn.rollback(); } catch (SQLException ign) { }	// clean up
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63000", e.getMessage()));
		} catch (SQLException e) {
			// conn is null here when getConnection itself failed, hence the check.
			try { if (conn != null) conn.rollback(); } catch (SQLException ign) { }	// clean up
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
		} finally {
			// Runs on every exit, including the lock-conflict ToolException, so the lock row taken
			// with this id is released and committed before closing.
			if (conn != null) {
				try {
					logger.finest("Releasing lock for all tables involved.");
					LookupTableUtil.unlockLookupTable(conn, id);
					conn.commit();
				} catch (SQLException ign) { }
				try {
					conn.close();
				} catch (SQLException ign) { }
			}
		}
	}

	/**
	 * Returns "" when the table is empty, null when it is missing, and otherwise the name of the
	 * written dump file.
	 */
	public String exportLookupData(String tableName) throws ToolException
	{
		logger.fine("Attempt to export Lookup Data table[" + tableName + "]");

		String logFile = "";
		Connection conn = null;
		Long id = null;

	    try {
			conn = dataSource.getConnection();
			conn.setAutoCommit(false);

			// Verify table X exists and is not empty
			TableStatus s = checkTable(conn, tableName);
			if (s == TableStatus.TABLE_EMPTY) {
				return "";	// Blank filename indicates no data to export
			} else if (s == TableStatus.TABLE_NOT_FOUND) {
				System.out.println("\nDatabase table '" + tableName + "' does not exist.");
				return null;	// No filename indicates table not found
			}

			logger.finest("Locking tables before process");
			id = LookupTableUtil.lockLookupTable(conn, tableName, "EXP");
			conn.commit();	// commit the lock before check

			if (!LookupTableUtil.isAllTablesLockedByCurrentThread(conn, tableName))
				throw new ToolException(new ELMessage("SYSTEMTOOLS63001", "Table(s) locked by other process."));

			logger.finest("Table locked successfully. Begin to read file. ID is " + id);

			// The log name is derived from the DMP name before the DB2 rename, so DB2 exports
			// still get a log named from the DMP form.
			fileName = LookupFile.getDataDMPFileName(tableName);
			logFile = "exported_" + fileName.replace(LookupFile.DMP_SUFFIX, LookupFile.LOG_SUFFIX);
            // For DB2 the DMP suffix becomes IXF_SUFFIX, the format the DB2 import reads.
            fileName = renameForDB2(fileName, dataSource.getDbVendor());

			for (String cmd : LookupUtils.getExportCommandList(tableName, dataSource.toConnectionProperties(), fileName, logFile, "exp"))
			{
				Process p = null;
				try {
					p = exec(cmd, logFile);
					int exit = p.waitFor();
					if (exit != 0) throw new ToolException(new ELMessage("SYSTEMTOOLS63001", "export command failed. ExitStatus[" + exit + "]"));
				} finally {
					if (p != null) p.destroy();
				}
			}

			conn.commit();
		} catch (IOException e) {
			try { conn.rollback(); } catch (SQLException ign) { }	// clean up
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63001", e.getMessage()));
		} catch (InterruptedException e) {
			try { conn.rollback(); } catch (SQLException ign) { }	// clean up
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63001", e.getMessage()));
		} catch (SQLException e) {
			try { if (conn != null) conn.rollback(); } catch (SQLException ign) { }	// clean up
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
		} finally {
			if (conn != null) {
				try {
					logger.finest("Releasing lock for all tables involved.");
					LookupTableUtil.unlockLookupTable(conn, id);
					conn.commit();
				} catch (SQLException ign) { }
				try {
					conn.close();
				} catch (SQLException ign) { }
			}
		}

		// Returns the field set above; the early returns for empty or missing tables leave it
		// unchanged.
		return fileName;
	}

	/**
	 * Builds the import commands for the configured vendor: two for DB2 (connect, then import) and
	 * one each for PostgreSQL and Oracle.
	 */
	private List<String> getImportCommandList(String tableName, String fileName, String logFile)
	{
	    List<String> cmdList = new ArrayList<String>();
	    String dbVendor, dbUser, dbPasswd, dbType, dbName, dbHost, dbPort;

		dbVendor = dataSource.getDbVendor();
        dbUser = dataSource.getDbUser();
        dbPasswd = dataSource.getDbPasswd();
        dbType = dataSource.getDbType();
        dbName = dataSource.getDbName();
        dbHost = dataSource.getDbHost();
        dbPort = dataSource.getDbPort();

		if (dbVendor.equalsIgnoreCase("db2"))
		{
			StringBuilder connect = new StringBuilder();
			connect.append("db2 connect to ").append(dbName);
			connect.append(" user ").append(dbUser);
			
            // " using <password>" is added only for a non-empty password, giving for example "db2
            // connect to LK user u" when it is empty.
            if (!dbPasswd.isEmpty())
                connect.append(" using ").append(dbPasswd);
			
			cmdList.add(connect.toString());
			
            StringBuffer cmd = new StringBuffer();
            cmd.append("db2 import from ");
            cmd.append(fileName).append(" of ixf ");
            cmd.append("messages ").append(logFile);
            // replace_create replaces the table's contents, or creates the table when it is
            // absent.
            cmd.append(" replace_create into ").append(tableName);
            cmdList.add(cmd.toString());
		}
		else if (dbVendor.equalsIgnoreCase("postgresql"))
		{
			// --clean --if-exists replaces the table or creates it, as db2's replace_create
			StringBuilder cmd = new StringBuilder("pg_restore");
			// No password goes on the pg_restore line; exec supplies it through PGPASSWORD.
			cmd.append(" -h ").append(dbHost).append(" -p ").append(dbPort);
			cmd.append(" -U ").append(dbUser).append(" -d ").append(dbName);
			cmd.append(" --clean --if-exists --no-owner ").append(fileName);
			cmdList.add(cmd.toString());
		}
		else {
			String strLogin = null;

			// SERVICE_NAME gives user/pass@//host:port/name; TWO_TASK gives user/pass@name; any
			// other type gives only user/pass.
			if (dbType.equals("SERVICE_NAME"))
			{
				strLogin = dbUser + "/" + dbPasswd + "@//" + dbHost + ":" + dbPort + "/" + dbName;
			}
			else if (dbType.equals("TWO_TASK"))
			{
				strLogin = dbUser + "/" + dbPasswd + "@" + dbName;
			}
			else
			{
				strLogin = dbUser + "/" + dbPasswd;
			}			
			
			// IGNORE=Y and FULL=Y are passed so the whole dump is loaded into the existing
			// objects.
			String cmd = "imp " + strLogin + " FILE=" + fileName + " LOG=" + logFile + " IGNORE=Y FULL=Y";
	        cmdList.add(cmd);
		}
		
		return cmdList;
	}

	// Runs one export or import command. The PostgreSQL tools read the password from PGPASSWORD
	// and have no log option: their messages go to the log file.
	private Process exec(String cmd, String logFile) throws IOException
	{
		// For other vendors, Runtime.exec splits the command string on whitespace itself.
		if (!dataSource.getDbVendor().equalsIgnoreCase("postgresql"))
			return Runtime.getRuntime().exec(cmd);

		// Splitting on single spaces makes each space-separated token one argument.
		ProcessBuilder builder = new ProcessBuilder(cmd.split(" "));
		builder.environment().put("PGPASSWORD", dataSource.getDbPasswd());
		// stderr is merged into stdout, and both are written to logFile, replacing any earlier
		// content.
		builder.redirectErrorStream(true).redirectOutput(new File(logFile));
		return builder.start();
	}

	// Check for tables - Verify that the table exists and is not empty
	private TableStatus checkTable(Connection conn, String tableName) throws ToolException
	{
		Statement stmt = null;
		ResultSet result = null;
	     
	    try {
			stmt = conn.createStatement();
		}
		catch (SQLException e) {
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
		}

	    try {
			String select = "select count(*) from " + tableName + "";
			result = stmt.executeQuery(select);
			// A missing row or a count of 0 both count as TABLE_EMPTY.
			if (!result.next() || result.getInt(1) == 0) {
				return TableStatus.TABLE_EMPTY;
			}
	    }
		catch (SQLException e) {
			// Any SQLException from the count query, not only a missing table, is reported as
			// TABLE_NOT_FOUND.
			return TableStatus.TABLE_NOT_FOUND;
		}
		finally {
			if (result != null) {
				try {
					result.close();
				}
				catch (SQLException ign) { }
			}
				
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException ign) { }
			}
		}
	    
		return TableStatus.TABLE_EXISTS;		
	}

	/**
	 * Public form: opens its own connection for the check and always closes it.
	 */
	public TableStatus checkTable(String tableName) throws ToolException
	{
	    Connection connection = null;
	    
		try {
			connection = dataSource.getConnection();
			return checkTable(connection, tableName);
		}
		catch (SQLException e) {
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
		}
		finally {
	        if (connection != null) {
	        	try
	        	{
	                connection.close();
	        	}
				catch (SQLException e) { }
	        }
		}
	}

	/**
	 * A failed drop is reported as SYSTEMTOOLS63005, naming the table.
	 */
	private void dropTable(Connection conn, String tableName) throws ToolException
	{
		Statement stmt = null;
		
		try {
			conn = dataSource.getConnection();
			stmt = conn.createStatement();
			String sql = "drop table " + tableName;
			stmt.executeUpdate(sql);
		} 
		catch (SQLException e)
		{
			logger.severe( (e.getCause() == null) ? e.getMessage() : e.getCause().getMessage() );
			throw new ToolException(new ELMessage("SYSTEMTOOLS63005", tableName, e.getMessage()));			
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException ign) { }
			}
		}
	}
	
	/**
	 * Reads no settings and tries no connection; setDataSource must supply the source.
	 */
	public LookupDataTables(boolean initialise) { }

	public void setDataSource(LookupDataSource dataSource) { this.dataSource = dataSource; }

	/**
	 * Only a db2 vendor, in any case, changes the name; for other vendors it is returned as given.
	 */
	private String renameForDB2(String fileName, String dbVendor) {
	    if (dbVendor.equalsIgnoreCase("db2"))
	        return fileName.replace(LookupFile.DMP_SUFFIX, LookupFile.IXF_SUFFIX); 
	    
	    return fileName;
	}
}
