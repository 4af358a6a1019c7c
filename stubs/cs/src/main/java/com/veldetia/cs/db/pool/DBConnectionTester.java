/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the check a pool runs on a connection before handing it out.
 */
package com.veldetia.cs.db.pool;

public interface DBConnectionTester {

	/**
	 * The statement that must run without error on a usable connection; null lets the pool ask
	 * the driver (Connection.isValid).
	 */
	String getTestSql();
}
