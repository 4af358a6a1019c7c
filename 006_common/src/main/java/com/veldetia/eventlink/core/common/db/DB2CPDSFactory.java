/*
 * Builds a DB2 pooled data source from the connection properties and hands out one shared
 * connection tester that runs "values (1)"; DB.init names this class as the pool's data source
 * factory when the vendor is DB2.
 */
package com.veldetia.eventlink.core.common.db;

import com.veldetia.cs.db.pool.DBConnectionPoolDataSourceFactory;
import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionTester;
import com.veldetia.cs.db.pool.SimpleDBConnectionTester;
import com.ibm.db2.jcc.DB2ConnectionPoolDataSource;

import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;

public class DB2CPDSFactory implements DBConnectionPoolDataSourceFactory {

	private DBConnectionTester tester = new SimpleDBConnectionTester("values (1)");
	
	public ConnectionPoolDataSource create(Properties properties) throws DBConnectionPoolException {
		DB2ConnectionPoolDataSource ds = new DB2ConnectionPoolDataSource();
		ds.setServerName(properties.getProperty("dbhost")); 
		// A missing or non-numeric "port" makes parseInt throw NumberFormatException, which is
		// unchecked and is not wrapped in DBConnectionPoolException.
		ds.setPortNumber(Integer.parseInt(properties.getProperty("port"))); 
		ds.setUser(properties.getProperty("username")); 
		ds.setPassword(properties.getProperty("password")); 
		ds.setDatabaseName(properties.getProperty("dbname")); 
		ds.setDriverType(4); 
		return ds;
	}

	public DBConnectionTester getConnectionTester() {
		return tester;
	}
}
