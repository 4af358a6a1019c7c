/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the vendor plug-in that builds the pooled data source of a pool from its properties.
 */
package com.veldetia.cs.db.pool;

import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;

public interface DBConnectionPoolDataSourceFactory {

	ConnectionPoolDataSource create(Properties properties) throws DBConnectionPoolException;

	DBConnectionTester getConnectionTester();
}
