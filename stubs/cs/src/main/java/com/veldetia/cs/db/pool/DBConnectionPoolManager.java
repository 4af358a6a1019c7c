/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the registry of named connection pools.
 */
package com.veldetia.cs.db.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;

/**
 * Pools are made from the properties url, username and password. The class of a
 * DBConnectionPoolDataSourceFactory may be named by the property CPDS_FACTORY or, failing that,
 * by the system property cpdsFactory; the factory then builds the pooled data source (it may read
 * further properties such as dbhost, port and dbname). Without a factory the pool connects through
 * the JDBC driver of the url.
 */
public class DBConnectionPoolManager {

	public static final String CPDS_FACTORY = "com.veldetia.cs.db.pool.cpds_factory";

	private static final Map<String, DBConnectionPool> pools = new HashMap<String, DBConnectionPool>();

	private DBConnectionPoolManager() {
	}

	/**
	 * Creates the pool; a pool of the same name is closed and replaced.
	 */
	public static synchronized DBConnectionPool createConnectionPool(String poolId, Properties properties)
			throws DBConnectionPoolException {
		String factoryClass = properties.getProperty(CPDS_FACTORY, System.getProperty("cpdsFactory"));
		DBConnectionPool pool;
		if (factoryClass == null) {
			pool = new DBConnectionPool(properties.getProperty("url"), properties.getProperty("username"),
					properties.getProperty("password"));
		} else {
			DBConnectionPoolDataSourceFactory factory;
			try {
				factory = (DBConnectionPoolDataSourceFactory) Class.forName(factoryClass).newInstance();
			} catch (Exception e) {
				throw new DBConnectionPoolException("Cannot create data source factory " + factoryClass + ": " + e, e);
			}
			ConnectionPoolDataSource cpds = factory.create(properties);
			pool = new DBConnectionPool(cpds, factory.getConnectionTester());
		}
		DBConnectionPool old = pools.put(poolId, pool);
		if (old != null) {
			close(poolId, old);
		}
		return pool;
	}

	/**
	 * Closes the pool and its idle connections; an unknown name is an error.
	 */
	public static synchronized void deletePool(String poolId) throws DBConnectionPoolException {
		DBConnectionPool pool = pools.remove(poolId);
		if (pool == null) {
			throw new DBConnectionPoolException("No connection pool " + poolId);
		}
		close(poolId, pool);
	}

	private static void close(String poolId, DBConnectionPool pool) throws DBConnectionPoolException {
		try {
			pool.close();
		} catch (Exception e) {
			throw new DBConnectionPoolException("Closing connection pool " + poolId + " failed: " + e, e);
		}
	}

	/**
	 * A connection of the pool; closing it returns it to the pool.
	 */
	public static Connection getConnection(String poolId) throws DBConnectionPoolException {
		DBConnectionPool pool;
		synchronized (DBConnectionPoolManager.class) {
			pool = pools.get(poolId);
		}
		if (pool == null) {
			throw new DBConnectionPoolException("No connection pool " + poolId);
		}
		try {
			return pool.getConnection();
		} catch (SQLException e) {
			throw new DBConnectionPoolException("No connection from pool " + poolId + ": " + e.getMessage(), e);
		}
	}
}
