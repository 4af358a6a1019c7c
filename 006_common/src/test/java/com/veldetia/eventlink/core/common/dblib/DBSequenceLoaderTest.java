package com.veldetia.eventlink.core.common.dblib;

import static org.junit.Assert.assertTrue;

import com.veldetia.cs.db.pool.DBConnectionPoolManager;

import java.sql.Connection;

import org.junit.Test;

/**
 * Needs the PostgreSQL server of this machine and the database named by el.db.name, with the
 * schema of db/postgresql loaded.
 */
public class DBSequenceLoaderTest {

	@Test
	public void drawsIncreasingIdsFromTheSequences() throws Exception {
		DB db = new DB("postgresql", System.getProperty("el.db.name", "eventlink_test"),
				System.getProperty("el.db.user", "root"), System.getProperty("el.db.password", ""), "localhost", 5432);
		db.init();
		// The connection comes from the pool that db.init opened under DB.poolID.
		Connection conn = DBConnectionPoolManager.getConnection(DB.poolID);
		try {
			DBSequenceLoader loader = new DBSequenceLoader();
			int first = loader.getStreamVersionID(conn);
			// Only an increase is checked, not a step of one.
			assertTrue(loader.getStreamVersionID(conn) > first);
		} finally {
			// The connection goes back before the pool closes.
			conn.close();
			db.close();
		}
	}
}
