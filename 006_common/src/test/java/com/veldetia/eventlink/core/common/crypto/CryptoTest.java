/*
 * Each test gets a fresh temporary home: the config directory is created and
 * nodemanager.properties is written before AESUtil is pointed at that home. Any key file a test
 * uses therefore lives only under that test's own home. crypto runs Crypto.main with the verb and
 * its arguments and returns the trimmed output, so ENC, DEC, CHK and GET are checked by what they
 * print. The GET test needs the PostgreSQL test database with its el_params table.
 */
package com.veldetia.eventlink.core.common.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Crypto as its command line does, on an EVENTLINK_HOME whose nodemanager.properties names
 * the test database (el.db.name, el.db.user, el.db.password) with the schema of db/postgresql.
 */
public class CryptoTest {

	/**
	 * The same values go into nodemanager.properties and into the direct JDBC connection of the
	 * GET test, so both reach the same database.
	 */
	private static final String DB_NAME = System.getProperty("el.db.name", "eventlink_test");
	private static final String DB_USER = System.getProperty("el.db.user", "root");
	private static final String DB_PASSWORD = System.getProperty("el.db.password", "");

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Before
	public void writeNodeManagerProperties() throws IOException {
		home.newFolder("internal", "manager", "config");
		writeDatabasePassword(DB_PASSWORD);
		// The home differs for every test because TemporaryFolder makes a new root each time, so
		// AESUtil is pointed at it again before each test.
		AESUtil.setEventLinkHome(home.getRoot().getPath());
	}

	@Test
	public void encryptedTextDecryptsToThePassword() {
		String encrypted = crypto("ENC", "secret");
		assertNotEquals("secret", encrypted);
		assertEquals("secret", crypto("DEC", encrypted));
		// a text that was never encrypted comes back as it is
		assertEquals("secret", crypto("DEC", "secret"));
	}

	/**
	 * The expected exception comes from the last DEC. After "regenkey" the key file holds a new
	 * key, and the text from the first ENC no longer decrypts. The middle line proves that the new
	 * key itself still works.
	 */
	@Test(expected = IllegalStateException.class)
	public void aRegeneratedKeyNoLongerDecryptsEarlierTexts() {
		String encrypted = crypto("ENC", "secret");
		assertEquals("secret", crypto("DEC", crypto("ENC", "secret", "regenkey")));
		crypto("DEC", encrypted);
	}

	@Test
	public void checkTellsWhetherTheDatabasePasswordIsEncrypted() throws IOException {
		// CHK prints N while nm.dbpassword is plain; overwriting the password with an ENC output
		// turns it into Y.
		assertEquals("N", crypto("CHK"));
		writeDatabasePassword(crypto("ENC", DB_PASSWORD.isEmpty() ? "unused" : DB_PASSWORD));
		assertEquals("Y", crypto("CHK"));
	}

	@Test
	public void getPrintsTheValueStoredForTheEventlinkComponent() throws Exception {
		// The nanoTime suffix gives a parameter name unlikely to clash with existing rows.
		String name = "crypto_test_" + System.nanoTime();
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + DB_NAME, DB_USER, DB_PASSWORD)) {
			PreparedStatement insert = conn.prepareStatement("insert into el_params (component, parameter, value) values (?, ?, ?)");
			insert.setString(1, "eventlink");
			insert.setString(2, name);
			insert.setString(3, "stored value");
			insert.executeUpdate();
			try {
				// GET reads the eventlink component, so the row is inserted under that component;
				// the finally block removes it even when the assert fails.
				assertEquals("stored value", crypto("GET", name));
			} finally {
				PreparedStatement delete = conn.prepareStatement("delete from el_params where parameter = ?");
				delete.setString(1, name);
				delete.executeUpdate();
			}
		}
	}

	private void writeDatabasePassword(String password) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("nm.dbvendor", "postgresql");
		properties.setProperty("nm.dbhost", "localhost");
		properties.setProperty("nm.dbport", "5432");
		properties.setProperty("nm.dbname", DB_NAME);
		properties.setProperty("nm.dbuser", DB_USER);
		properties.setProperty("nm.dbpassword", password);
		// nm.dbtype is left out; connectDB takes it as empty.
		try (Writer writer = new FileWriter(new File(home.getRoot(), "internal/manager/config/nodemanager.properties"))) {
			properties.store(writer, null);
		}
	}

	private static String crypto(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Crypto.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}
}
