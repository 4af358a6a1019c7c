/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * a connection check that runs one fixed statement.
 */
package com.veldetia.cs.db.pool;

public class SimpleDBConnectionTester implements DBConnectionTester {

	private final String testSql;

	public SimpleDBConnectionTester(String testSql) {
		this.testSql = testSql;
	}

	public String getTestSql() {
		return testSql;
	}
}
