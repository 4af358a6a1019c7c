/*
 * Oracle data source that decrypts the stored password on each connect, resolves the connect
 * target from databaseType, and raises one alarm per run of connection failures. For SERVICE_NAME,
 * getConnection moves the database name into the service name once. For TWO_TASK, it tries the
 * name as an EZ connect or TNS alias URL, checks it with a trial connection from
 * isValidConnection, and points to ORACLE_HOME/network/admin through a JVM-wide system property. A
 * failed connect logs a warning and, unless an alarm is already pending, hands a DBEvent to the
 * AlarmLoader; the next successful connect rearms it.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.cs.os.process.NativeProcess;
import com.veldetia.cs.os.process.VariableNotFound;
import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.pool.OracleDataSource;

@ExcludeObfuscate
public class ELOracleDataSource extends OracleDataSource implements ELDynamicDataSource {

	private static final long serialVersionUID = 1000L;
	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private AlarmLoader alarmLoader;
	private String host;
	/**
	 * Set after the first failed connect and cleared by any successful one, so a run of failures
	 * sends one alarm. Example: fail, fail, succeed, fail sends alarms on the first and fourth
	 * attempts.
	 */
	private boolean isAlarmSent = false;
	/**
	 * Must be set before getConnection, which compares it with equals; values other than
	 * SERVICE_NAME and TWO_TASK connect with the settings as configured.
	 */
	private String databaseType;

	public ELOracleDataSource() throws SQLException {
		super();
	}

	@ExcludeObfuscate
	public void setAlarmLoader(AlarmLoader alarmLoader) {
		this.alarmLoader = alarmLoader;
	}

	@ExcludeObfuscate
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * The event carries -1 for the order, stream and node IDs, plus the host from setHost; without
	 * an AlarmLoader it is built and then dropped.
	 */
	private synchronized void addEvent(ELMessage msg, char type, Date time) {
		DBEvent event = new DBEvent();
		event.eventType = type;
		event.eventTime = new DBDate(time);
		event.host = this.host;
		event.orderID = -1;
		event.streamID = -1;
		event.nodeID = -1;
		event.message = msg.text;
		event.key = msg.key;

		if (alarmLoader != null) {
		    logger.log(Level.WARNING, "Invoking alarmLoader");
			alarmLoader.sendAlarm(event);
		    logger.log(Level.WARNING, "Invoked alarmLoader");
		}
	}

	public Connection getConnection() throws SQLException {
		Connection connection = null;
		long beginTime = System.currentTimeMillis();
		String userID =	super.getUser();
		String password = AESUtil.decrypt(super.getPassword());

		if (databaseType.equals("SERVICE_NAME")) {
			// The database name is moved to the service name only once
			if (getDatabaseName() != null) {
				setServiceName(getDatabaseName());
				setDatabaseName(null);
			}
		} else if(databaseType.equals("TWO_TASK")) {	
			// Default URL 
			//
			// DATABASE_NAME = serviceName [ dbDomain ]
			//
			if (getDatabaseName().contains(".")) {
				//
				// Try with EZ connect syntax like: host:port/service
				// If database name does not conform ezconnect then use TNS 
				//
				setURL("jdbc:oracle:thin:@"+getDatabaseName());
				// If the EZ connect URL cannot be verified or ORACLE_HOME is unset, the URL and
				// tns_admin are cleared, so the data source falls back to its other settings.
				try {
					System.setProperty("oracle.net.tns_admin",NativeProcess.getenv("ORACLE_HOME")+"/network/admin");
					if (!this.isValidConnection()) {
						setURL(null);
						System.clearProperty("oracle.net.tns_admin");
					}
				} catch(VariableNotFound e) {
					setURL(null);
					System.clearProperty("oracle.net.tns_admin");
				}
			} else if (!this.isValidConnection()) {
				//
				// Connect using TNS name
				// Try to find the TNS configuration from the standard location $ORACLE_HOME/network/admin
				//
				setURL("jdbc:oracle:thin:@"+getDatabaseName());
				// Here a missing ORACLE_HOME is fatal, since the TNS alias cannot be resolved
				// without it.
				try {
					System.setProperty("oracle.net.tns_admin",NativeProcess.getenv("ORACLE_HOME")+"/network/admin");
				} catch(VariableNotFound e) {
					throw new SQLException("Unable to get a database connection. Missing environment variable 'ORACLE_HOME'");
				}
			}
		}
		try {
			connection = super.getConnection(userID, password);
			isAlarmSent = false;
		} catch (SQLException e) {
			String errMessage = e.getMessage();
			logger.log(Level.WARNING, errMessage);
			if (!isAlarmSent) {
				ELMessage elMessage = new ELMessage("NODEMANAGER05004", errMessage);
				logger.log(Level.WARNING, "Sending an alarm");
				isAlarmSent = true;
				addEvent(elMessage, 'W', new java.util.Date());
				logger.log(Level.WARNING, "Sent an alarm");
			}
			// The original SQLException is rethrown whether or not an alarm was sent.
			throw e;
		}
		if (connection != null) {
			return connection;
		}
		throw new SQLException("Unable to get a database connection after waiting " + (System.currentTimeMillis() - beginTime) + " millis");
	}

	/**
	 * Opens and immediately closes a connection with the current settings; any SQLException just
	 * yields false.
	 */
	private boolean isValidConnection() {
		boolean valid = false;
		Connection conn = null;

		String userID =	super.getUser();
		String password = AESUtil.decrypt(super.getPassword());

		try {
			conn = super.getConnection(userID, password);
			valid = true;
		} catch (SQLException e) {
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e1) {}
			}
		}
		return valid;
	}

	@ExcludeObfuscate
	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	@ExcludeObfuscate
	public String getDatabaseType() {
		return this.databaseType;
	}
}
