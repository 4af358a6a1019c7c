package com.veldetia.eventlink.core.common.dblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Needs the PostgreSQL server of this machine and the database named by el.db.name.
 */
public class DBTest {

	@Test
	public void poolServesConnectionsUntilClosed() throws Exception {
		DB db = new DB("postgresql", System.getProperty("el.db.name", "eventlink_test"),
				System.getProperty("el.db.user", "root"), System.getProperty("el.db.password", ""), "localhost", 5432);
		db.init();
		db.testConnection();
		Connection conn = DBConnectionPoolManager.getConnection(DB.poolID);
		try {
			ResultSet result = conn.createStatement().executeQuery("select 1");
			result.next();
			assertEquals(1, result.getInt(1));
		} finally {
			conn.close();
		}
		db.close();
		try {
			DBConnectionPoolManager.getConnection(DB.poolID);
			fail("pool still open");
		} catch (DBConnectionPoolException expected) {
		}
	}
}
