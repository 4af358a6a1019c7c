/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * one named pool of JDBC connections, handed to commons-dbcp2.
 */
package com.veldetia.cs.db.pool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.dbcp2.datasources.SharedPoolDataSource;

/**
 * Either a dbcp2 BasicDataSource over the driver's URL, or, when a vendor factory supplies a
 * ConnectionPoolDataSource, a dbcp2 SharedPoolDataSource over it.
 */
public class DBConnectionPool {

	private final BasicDataSource basic;
	private final SharedPoolDataSource shared;

	DBConnectionPool(String url, String user, String password) {
		basic = new BasicDataSource();
		basic.setUrl(url);
		basic.setUsername(user);
		basic.setPassword(password);
		shared = null;
	}

	/**
	 * The factory has set the credentials on its data source.
	 */
	DBConnectionPool(ConnectionPoolDataSource cpds, DBConnectionTester tester) {
		shared = new SharedPoolDataSource();
		shared.setConnectionPoolDataSource(cpds);
		shared.setValidationQuery(tester == null ? null : tester.getTestSql());
		// as a fresh connection, whatever an earlier borrower set
		shared.setDefaultAutoCommit(Boolean.TRUE);
		basic = null;
	}

	/**
	 * When enabled, each connection is checked before it is handed out; a broken one is dropped
	 * and another is taken.
	 */
	public void setVerifyConnectionsEnabled(boolean enabled) {
		if (basic != null) {
			basic.setTestOnBorrow(enabled);
		} else {
			shared.setDefaultTestOnBorrow(enabled);
		}
	}

	Connection getConnection() throws SQLException {
		return basic != null ? basic.getConnection() : shared.getConnection();
	}

	void close() throws Exception {
		if (basic != null) {
			basic.close();
		} else {
			shared.close();
		}
	}
}
