/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the Oracle plug-in, named by 006's DB in the system property cpdsFactory.
 */
package com.veldetia.cs.db.pool;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

public class OracleCPDSFactory implements DBConnectionPoolDataSourceFactory {

	private final DBConnectionTester tester = new SimpleDBConnectionTester("select 1 from dual");

	public ConnectionPoolDataSource create(Properties properties) throws DBConnectionPoolException {
		try {
			OracleConnectionPoolDataSource ds = new OracleConnectionPoolDataSource();
			ds.setURL(properties.getProperty("url"));
			ds.setUser(properties.getProperty("username"));
			ds.setPassword(properties.getProperty("password"));
			return ds;
		} catch (SQLException e) {
			throw new DBConnectionPoolException(e.getMessage(), e);
		}
	}

	public DBConnectionTester getConnectionTester() {
		return tester;
	}
}
