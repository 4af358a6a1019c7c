/*
 * Builds a vendor-specific JDBC DataSource from connection settings that are set through the bean
 * setters before createInstance is called. createInstance picks DB2, Oracle or PostgreSQL by a
 * case-insensitive match on the vendor string. It copies the shared settings into the matching
 * EventLink data source subclass, applies vendor defaults, and passes the vendor name to
 * DB.setDbVendor before returning. Any failure, including an unknown vendor, is logged at SEVERE
 * and rethrown as InitDataSourceException with key NODEMANAGER80000.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.postgresql.jdbc.AutoSave;

/**
 * Implementation of DynamicDataSourceFactory.
 * 
 */
public class DynamicDataSourceFactoryImpl implements DynamicDataSourceFactory {
	/**
	 * Selects the branch in createInstance; null or an unlisted value ends in an
	 * InitDataSourceException.
	 */
	private String databaseVendor;
	/**
	 * Handled per vendor: DB2 parses it as an integer and defaults to 4, Oracle uses it as given
	 * and defaults to "thin", and PostgreSQL ignores it.
	 */
	private String driverType;
	/**
	 * Read only by the Oracle branch, which acts on SERVICE_NAME and TWO_TASK.
	 */
	private String databaseType;
	private String serverName;
	private int portNumber;
	private String databaseName;
	private String user;
	/**
	 * Handed to the data source unchanged; ELDb2DataSource and ELOracleDataSource pass it through
	 * AESUtil.decrypt before use.
	 */
	private String password;
	/**
	 * Used only by the Oracle branch.
	 */
	private boolean connectionCachingEnabled;
	private Logger log = Logger.getLogger(DynamicDataSourceFactoryImpl.class.getName());

	public String getDatabaseVendor() {
		return databaseVendor;
	}

	public void setDatabaseVendor(String databaseVendor) {
		this.databaseVendor = databaseVendor;
	}

	/**
	 * @param driverType
	 *            the driverType to set
	 */
	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	/**
	 * @return String the driverType
	 */
	public String getDriverType() {
		return driverType;
	}

	/**
	 * Returns the database type.
	 * 
	 * @return  the database type, e.g. SERVICE_NAME or TWO_TASK
	 */
	public String getDatabaseType() {
		return this.databaseType;
	}

	/**
	 * Sets the database type.
	 * 
	 * @param databaseType - e.g. SERVICE_NAME or TWO_TASK
	 */
	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getConnectionCachingEnabled() {
		return connectionCachingEnabled;
	}

	public void setConnectionCachingEnabled(boolean connectionCachingEnabled) {
		this.connectionCachingEnabled = connectionCachingEnabled;
	}

	@Override
	public DataSource createInstance() throws InitDataSourceException {
		try {
			log.fine("Creating instance of datasource for vendor:" + databaseVendor + "...");
			// The password is left out of this log message and of the SEVERE messages below.
			log.fine("Properties:\nDatabase:" + databaseVendor + "\nserverName: " + serverName + "\nport: "
					+ portNumber + "\nuser: " + user);

			if ("DB2".equalsIgnoreCase(databaseVendor)) {
				ELDb2DataSource ds = new ELDb2DataSource();
				
				ds.setDatabaseName(databaseName);
				ds.setServerName(serverName);
				ds.setPortNumber(portNumber);
				ds.setUser(user);
				ds.setPassword(password);
				// Example: null or "" gives 4, "2" gives 2, and "t4" throws NumberFormatException,
				// which the Throwable handler turns into InitDataSourceException.
				ds.setDriverType(driverType != null && !driverType.equals("")
						? Integer.parseInt(driverType)
						: 4);
				
				DB.setDbVendor(databaseVendor);
				return ds;
			} else if ("ORACLE".equalsIgnoreCase(databaseVendor)) {
				ELOracleDataSource ds = new ELOracleDataSource();
				
				ds.setDatabaseType(databaseType);
				ds.setDatabaseName(databaseName);
				ds.setServerName(serverName);
				ds.setPortNumber(this.portNumber);
				ds.setUser(user);
				ds.setPassword(password);
				ds.setConnectionCachingEnabled(connectionCachingEnabled);
				ds.setDriverType(driverType != null && !driverType.equals("")
						? driverType
						: "thin");
				
				DB.setDbVendor(databaseVendor);
				return ds;
			} else if ("PostgreSQL".equalsIgnoreCase(databaseVendor)) {
				ELPostgreSQLDataSource ds = new ELPostgreSQLDataSource();
				
				ds.setDatabaseName(databaseName);
				ds.setServerName(serverName);
				ds.setPortNumber(portNumber);
				ds.setUser(user);
				ds.setPassword(password);
				// A failed statement leaves the transaction usable, as on DB2 and Oracle: the audit
				// loaders insert first and update when the insert meets a duplicate key.
				ds.setAutosave(AutoSave.ALWAYS);
				
				DB.setDbVendor(databaseVendor);
				return ds;
			} else {
				// Also reached for a null vendor, since equalsIgnoreCase on a constant returns
				// false for null; the Throwable handler below wraps it.
				throw new UnsupportedOperationException();
			}
		} catch (SQLException e) {
			log.log(
					Level.SEVERE,
					"Unable to create datasource. Database:" + databaseVendor + ", serverName: " + serverName
							+ ", port: " + portNumber + ", user: " + user,
							e);
			throw new InitDataSourceException(new ELMessage("NODEMANAGER80000", databaseVendor), e);
		} catch (Throwable e) {
			log.log(
					Level.SEVERE,
					"Unknown exception to create datasource. Database:" + databaseVendor + ", serverName: "
							+ serverName + ", port: " + portNumber + ", user: " + user,
							e);
			throw new InitDataSourceException(new ELMessage("NODEMANAGER80000", databaseVendor), e);
		}
	}
}
