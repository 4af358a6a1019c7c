/*
 * Holds the seven connection settings given to the constructor, with no parsing or checking, and
 * hands them back unchanged through getters.
 */
package com.veldetia.eventlink.core.common.lookup;

/**
 * The database connection settings of a lookup server, as the export commands need them.
 */
public class LookupConnectionProperties {

	private final String dbVendor;
	private final String dbName;
	private final String dbHost;
	/**
	 * The port stays text, so callers that need a number must parse it themselves.
	 */
	private final String dbPort;
	private final String dbType;
	private final String dbUser;
	private final String dbPasswd;

	/**
	 * Every parameter is a String, so arguments passed in the wrong order still compile and are
	 * stored silently.
	 */
	public LookupConnectionProperties(String dbVendor, String dbName, String dbHost, String dbPort, String dbType,
			String dbUser, String dbPasswd) {
		this.dbVendor = dbVendor;
		this.dbName = dbName;
		this.dbHost = dbHost;
		this.dbPort = dbPort;
		this.dbType = dbType;
		this.dbUser = dbUser;
		this.dbPasswd = dbPasswd;
	}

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
