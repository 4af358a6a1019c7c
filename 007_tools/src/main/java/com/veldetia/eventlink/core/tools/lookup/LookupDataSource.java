/*
 * Wraps a vendor-specific JDBC DataSource built from the "lookup_server" settings. initialise
 * reads the vendor, host, port, name, type, user and an AES-decrypted password. It then builds a
 * DB2 or PostgreSQL data source, and an Oracle one for any other vendor. The constructor runs
 * initialise and then opens and closes one connection, so bad settings fail at construction. Most
 * DataSource methods delegate to the wrapped instance. The settings are exposed through getters
 * and toConnectionProperties, which LookupDataTables uses to build tool command lines.
 */
package com.veldetia.eventlink.core.tools.lookup;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.lookup.LookupConnectionProperties;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.GrcParameters;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.ibm.db2.jcc.DB2SimpleDataSource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * This class provides a unified approach for getting Oracle, DB2 or PostgreSQL database connection,
 * the connection details are configured in grc-config.
 */
public class LookupDataSource implements DataSource
{
	// Database connection fields
	protected DataSource dataSource;

	/**
	 * Raw strings from grc-config. dbPort is later parsed with Integer.parseInt, so a non-numeric
	 * port fails while the data source is being built.
	 */
	private String dbVendor = null;
	private String dbName = null;
	private String dbHost = null;
	private String dbPort = null;
	private String dbType = null;
	private String dbUser = null;
	/**
	 * Holds the decrypted password, not the stored encrypted value.
	 */
	private String dbPasswd = null;
	
	public LookupDataSource() throws ToolException, SQLException {
		super();
		initialise();
		
		// Connect to database and close the connection
		if (dataSource != null)
		{
			Connection conn = null;
			try {
				// This test connection makes a misconfigured source fail now, as SYSTEMTOOLS63004;
				// errors on close are ignored.
				conn = getConnection();
			}
			catch (SQLException e) {
				throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
			}
			finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) { }
				}
			}
		}
	}

	/**
	 * Passes the seven settings in the order vendor, name, host, port, type, user, password.
	 */
	public LookupConnectionProperties toConnectionProperties() {
		return new LookupConnectionProperties(dbVendor, dbName, dbHost, dbPort, dbType, dbUser, dbPasswd);
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
	
	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		return dataSource.getConnection(username, password);
	}
	
	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}
	
	@Override
	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}
	
	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}
	
	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}
	
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Only OracleDataSource.class is accepted; unwrap then returns the wrapped source cast to
		// that type, and throws SQLException for any other class.
		return OracleDataSource.class.equals(iface);
	}
	
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (isWrapperFor(iface)) {
	        return (T)dataSource;
	    }
	    throw new SQLException("Not a wrapper for " + iface.getCanonicalName());
	}
	
	@Override
	public Logger getParentLogger()
		throws SQLFeatureNotSupportedException {
		// Returns null rather than throwing the declared exception.
		return null;
	}

	protected void initialise() throws ToolException, SQLException
	{
		/* Load connection configuration properties */
		GrcParameters grcParams = null;
		try
		{
			// Use grc-config reader to get these
			grcParams = new GrcParameters("lookup_server");
			// Only InitException from reading or decrypting the settings is mapped, to
			// SYSTEMTOOLS59050.
			dbVendor = grcParams.getParameter("dbvendor");
			dbHost = grcParams.getParameter("dbhost");
			dbPort = grcParams.getParameter("dbport");
			dbName = grcParams.getParameter("dbname");
			dbType = grcParams.getParameter("dbtype");
			dbUser = grcParams.getParameter("dbuser");
			dbPasswd = AESUtil.decrypt(grcParams.getParameter("dbpass"));
		}
		catch (InitException ie)
		{
			throw new ToolException(new ELMessage("SYSTEMTOOLS59050", ie.getMsg()));
		}
		
		// The vendor match ignores case; any value other than db2 or postgresql, such as "oracle",
		// selects Oracle.
		if (dbVendor.equalsIgnoreCase("db2"))
		{
			dataSource = setupDB2DataSource();
		}
		else if (dbVendor.equalsIgnoreCase("postgresql"))
		{
			dataSource = setupPostgreSQLDataSource();
		}
		else
		{
			dataSource = setupOracleDataSource();
		}
	}


	private DataSource setupDB2DataSource() throws SQLException
	{
        DB2SimpleDataSource dataSource = new DB2SimpleDataSource();
        
        // set the connection parameters
        dataSource.setServerName(dbHost);
        dataSource.setPortNumber(Integer.parseInt(dbPort));
        dataSource.setDatabaseName(dbName);
        dataSource.setUser(dbUser);
        dataSource.setPassword(dbPasswd);
        // Type 4 is the pure-Java network driver, so no local DB2 client is needed.
        dataSource.setDriverType(4);        
        
		return dataSource;
	}

	private DataSource setupPostgreSQLDataSource()
	{
		PGSimpleDataSource dataSource = new PGSimpleDataSource();

		// set the connection parameters
		dataSource.setServerNames(new String[] { dbHost });
		// PGSimpleDataSource takes host and port arrays; a single entry of each is given.
		dataSource.setPortNumbers(new int[] { Integer.parseInt(dbPort) });
		dataSource.setDatabaseName(dbName);
		dataSource.setUser(dbUser);
		dataSource.setPassword(dbPasswd);

		return dataSource;
	}

	private DataSource setupOracleDataSource() throws SQLException
	{
		// Create a DataSource object and set its properties
		OracleDataSource dataSource = new OracleDataSource();
		
        // Set the connection parameters
		dataSource = new OracleDataSource();
		dataSource.setDriverType("thin");
		dataSource.setUser(dbUser);
		dataSource.setPassword(dbPasswd);
		dataSource.setServerName(dbHost);
		dataSource.setPortNumber(Integer.parseInt(dbPort));
		
		// dbType decides how dbName is used. SERVICE_NAME sets it as the service name; TWO_TASK
		// tries it as a connect string; any other value sets it as the database name.
		if (dbType.equals("SERVICE_NAME"))
		{
			dataSource.setServiceName(dbName);
		}
		else if (dbType.equals("TWO_TASK"))
		{
			// With a dot, as in "a.b", the URL jdbc:oracle:thin:@a.b is tried first; if no
			// connection opens, a.b becomes the database name and the URL is cleared. Without a
			// dot, the order is reversed. Each trial really connects to the server.
			if (dbName.contains(".") == true)
			{
				dataSource.setURL("jdbc:oracle:thin:@" + dbName);

				// Test if a valid connection can be created, if not then use the database name instead
				if (!isValidConnection(dbUser, dbPasswd, dataSource))
				{
					dataSource.setDatabaseName(dbName);
					dataSource.setURL(null);
				}
			}
			else
			{
				dataSource.setDatabaseName(dbName);

				// Test if a valid connection can be created, if not then use the URL instead
				if (!isValidConnection(dbUser, dbPasswd, dataSource))
				{
					dataSource.setURL("jdbc:oracle:thin:@" + dbName);
					dataSource.setDatabaseName(null);
				}
			}
		}
		else
		{
			dataSource.setDatabaseName(dbName);
		}
		
		return dataSource;
	}
	
	/**
	 * True only if a connection opens. Any SQLException gives false, and an opened connection is
	 * closed at once.
	 */
	private boolean isValidConnection(String userID, String password, DataSource dataSource)
	{
		Connection conn = null;
		boolean valid = false;
		
		try {
			conn = dataSource.getConnection(userID, password);
			valid = true;
		}
		catch (SQLException e) {
		}
		finally {
	        if (conn != null) {
	        	try
	        	{
	        		conn.close();
	        	}
				catch (SQLException e) { }
	        }
		}
		
		return valid;
	}
	
	/**
	 * Getters return the settings as read; getDbPasswd returns the decrypted password.
	 */
	public String getDbVendor() {
		return dbVendor;
	}

	public String getDbName() {
		return dbName;
	}

	public String getDbHost() {
		return dbHost;
	}

	public String getDbPort() {
		return dbPort;
	}

	public String getDbType() {
		return dbType;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDbPasswd() {
		return dbPasswd;
	}
}
