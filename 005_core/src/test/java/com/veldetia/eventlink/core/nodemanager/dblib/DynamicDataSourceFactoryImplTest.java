/*
 * Tests DynamicDataSourceFactoryImpl against the local PostgreSQL test database. The factory
 * helper fills in the vendor under test and takes the database name, user and password from the
 * el.db.* system properties. One test checks that "postgresql" yields a working
 * ELDynamicDataSource and switches the static DB.dbVendor. The other checks that an unknown vendor
 * is refused with the NODEMANAGER80000 message.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldetia.eventlink.core.common.dblib.DB;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * The data source of the Node Manager's settings: PostgreSQL gives a data source that connects to
 * the test database and makes the raw SQL of the audit loaders take their PostgreSQL forms.
 */
public class DynamicDataSourceFactoryImplTest {

	private DynamicDataSourceFactoryImpl factory(String vendor) {
		DynamicDataSourceFactoryImpl factory = new DynamicDataSourceFactoryImpl();
		factory.setDatabaseVendor(vendor);
		factory.setServerName("localhost");
		factory.setPortNumber(5432);
		factory.setDatabaseName(System.getProperty("el.db.name", "eventlink_test"));
		factory.setUser(System.getProperty("el.db.user", "root"));
		factory.setPassword(System.getProperty("el.db.password", ""));
		return factory;
	}

	@Test
	public void postgreSQLGivesAConnectingDataSourceAndSetsTheVendor() throws Exception {
		// The static vendor is set to ORACLE first, so the later assert proves that createInstance
		// switched it and that it was not already POSTGRES from an earlier test.
		DB.dbVendor = DB.ORACLE;
		DataSource dataSource = factory("postgresql").createInstance();

		assertTrue(dataSource instanceof ELDynamicDataSource);
		assertEquals(DB.POSTGRES, DB.dbVendor);
		try (Connection connection = dataSource.getConnection();
				ResultSet result = connection.createStatement().executeQuery("select current_database()")) {
			result.next();
			// current_database() returns the name of the database the connection reached, so this
			// proves the data source used the configured name.
			assertEquals(System.getProperty("el.db.name", "eventlink_test"), result.getString(1));
		}
	}

	@Test
	public void anUnknownVendorIsRefused() {
		try {
			factory("sybase").createInstance();
			fail("a data source for an unknown vendor");
		} catch (InitDataSourceException e) {
			assertEquals("NODEMANAGER80000", e.getMsg().key);
		}
	}
}
