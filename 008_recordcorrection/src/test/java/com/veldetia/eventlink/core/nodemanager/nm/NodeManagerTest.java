package com.veldetia.eventlink.core.nodemanager.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Node Manager as its two Spring XML files wire it, on the test database, with an EventLink
 * home copied from eventlink_home/ and the host rows of a host of its own: bin/nodemanager starts,
 * its monitors write their rows, and bin/remotecontrol stops it.
 */
public class NodeManagerTest {

	private static final String HOST = "nmtest-start";
	private static final String STATUS = "select count(*) from el_component_status where host = ? and name = 'EventLink'"
			+ " and status = ?";
	private static final File ROOT = new File(System.getProperty("el.project.root", ".."));

	private static File home;
	private static Connection db;
	private static int jmxPort;
	private static boolean systemConfigInserted;

	@BeforeClass
	public static void prepareHomeAndHostRows() throws Exception {
		db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + System.getProperty("el.db.name", "eventlink_test"),
				System.getProperty("el.db.user", "root"), System.getProperty("el.db.password", ""));
		home = Files.createTempDirectory("nodemanager").toFile();
		Path template = new File(ROOT, "eventlink_home/internal").toPath();
		try (Stream<Path> files = Files.walk(template)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, home.toPath().resolve("internal").resolve(template.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// the Node Manager only checks that the node programs are there; these tests start no node
		new File(home, "lib").mkdir();
		for (String program : new String[] { "app_sender", "app_receiver", "c_node", "perl_node" }) {
			new File(home, "lib/" + program).createNewFile();
		}
		for (String dir : new String[] { "log", "status/nodes", "streams", "tmp", "internal/audit", "control", "data",
				"internal/nodes", "internal/offline" }) {
			new File(home, dir).mkdirs();
		}

		int portServerPort = freePort();
		int oriServerPort = freePort();
		jmxPort = freePort();
		try (FileWriter settings = new FileWriter(new File(home, "internal/manager/config/nodemanager.properties"), true)) {
			settings.write("nm.host=" + HOST + "\nnm.dbname=" + System.getProperty("el.db.name", "eventlink_test")
					+ "\nnm.dbuser=" + System.getProperty("el.db.user", "root") + "\nnm.dbpassword="
					+ System.getProperty("el.db.password", "") + "\nnm.jmxport=" + jmxPort + "\n");
		}

		if (count("select count(*) from el_system_config where systemconfigid = 1") == 0) {
			update("insert into el_system_config (systemconfigid, systemtimezone, diagfiles, diagrowsperfile, datazerothreshold,"
					+ " alarmdispatcherport, sendwarnings, execlogdays, trswarningthreshold) values (1, 'UTC', 5, 10000, 0, 0, 0, 7, 10)");
			systemConfigInserted = true;
		}
		update("insert into el_hosts (host, address, portserverport, portrangemin, portrangemax, oriserverport, localtz)"
				+ " values (?, 'localhost', ?, 40000, 40009, ?, 0)", HOST, portServerPort, oriServerPort);
		String[][] directories = { { "data1", "data" }, { "control", "control" }, { "storage", "internal/nodes" },
				{ "offline", "internal/offline" } };
		for (String[] directory : directories) {
			update("insert into el_host_directories (host, type, path) values (?, ?, ?)", HOST, directory[0],
					new File(home, directory[1]).getPath());
		}
	}

	@AfterClass
	public static void deleteHomeAndHostRows() throws Exception {
		for (String table : new String[] { "el_host_directories", "el_hosts", "el_component_status", "el_host_cpuload",
				"el_directory_diskspace" }) {
			update("delete from " + table + " where host = ?", HOST);
		}
		if (systemConfigInserted) {
			update("delete from el_system_config where systemconfigid = 1");
		}
		db.close();
		try (Stream<Path> files = Files.walk(home.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void theStartStopsWhenTheHostHasNoRow() {
		System.setProperty("EVENTLINK_HOME", home.getPath());
		System.setProperty("nm.host", "nmtest-unknown");
		try {
			new ClassPathXmlApplicationContext("eventlink-config.xml", "eventlink_orders-config.xml").close();
			fail("the Node Manager started for a host without an EL_HOSTS row");
		} catch (BeanCreationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NODEMANAGER00023"));
		} finally {
			System.clearProperty("nm.host");
			System.clearProperty("EVENTLINK_HOME");
		}
	}

	@Test
	public void itStartsRunsItsMonitorsAndStopsByRemoteControl() throws Exception {
		File output = new File(home, "nodemanager.out");
		ProcessBuilder builder = new ProcessBuilder(new File(ROOT, "bin/nodemanager").getPath()).redirectErrorStream(true)
				.redirectOutput(output);
		builder.environment().put("EVENTLINK_HOME", home.getPath());
		Process nodeManager = builder.start();
		try {
			waitFor("the start", () -> read(output).contains("Node Manager successfully started."), 120, nodeManager, output);
			waitFor("the system monitor", () -> count(STATUS, HOST, "R") == 1, 30, nodeManager, output);
			// the data engine takes the first load average sample a minute after the start
			waitFor("the load average task", () -> count("select count(*) from el_host_cpuload where host = ?", HOST) > 0, 90,
					nodeManager, output);

			Process remoteControl = new ProcessBuilder(new File(ROOT, "bin/remotecontrol").getPath(), "localhost",
					String.valueOf(jmxPort), "stop").inheritIO().start();
			assertEquals(0, remoteControl.waitFor());

			assertTrue("the Node Manager did not stop", nodeManager.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, nodeManager.exitValue());
			assertTrue(read(output), read(output).contains("Node Manager stopped."));
			assertEquals(1, count(STATUS, HOST, "S"));
		} finally {
			nodeManager.destroyForcibly();
		}
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitFor(String what, Condition condition, int seconds, Process nodeManager, File output)
			throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			if (!nodeManager.isAlive() || System.currentTimeMillis() > end) {
				fail("no sign of " + what + " of the Node Manager:\n" + read(output));
			}
			Thread.sleep(500);
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(File file) throws IOException {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static int count(String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = prepare(sql, values); ResultSet result = statement.executeQuery()) {
			result.next();
			return result.getInt(1);
		}
	}

	private static void update(String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = prepare(sql, values)) {
			statement.executeUpdate();
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}
}
