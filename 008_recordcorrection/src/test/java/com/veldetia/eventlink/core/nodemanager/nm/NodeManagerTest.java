/*
 * Runs bin/nodemanager as a child process against the test database and checks what it does when
 * orders are inserted into el_nm_orders. A class-level setup builds a temporary EventLink home, a
 * fresh host with its own rows, and a three-node stream, then starts the Node Manager and waits
 * until the stream's START_STREAM order completes. The static db connection, home, nodeManager
 * process and output file are shared by all tests and helpers; every SQL call goes through prepare
 * on that one connection. Results are read by polling tables and files with waitFor. Because tests
 * run in name order, the remote-control stop runs after the stream tests and the restart after the
 * stop. The teardown kills the nodes and deletes every row the run could have written.
 */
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
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Node Manager as its two Spring XML files wire it, on the test database, with an EventLink
 * home copied from eventlink_home/ and the host rows of a host of its own: bin/nodemanager starts
 * and starts a stream of the nodebase stand-in's programs by an order (coll, a c_node, -in-> upper,
 * the example's Java node, -out-> sink, a c_node), which the stream's tests give orders; its
 * monitors write their rows, and bin/remotecontrol stops it. The methods run in name order, so that
 * the stop comes after the stream's tests, and the second start after the stop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NodeManagerTest {

	/**
	 * Host name that no other setup uses, so the teardown's "where host = ?" deletes only this
	 * run's host rows, including those the monitors write.
	 */
	private static final String HOST = "nmtest-start";
	/**
	 * Each node's nodeversionid, nodeid and configuration id share one value, and the three node
	 * ids are consecutive. The cleanup's "between COLL and SINK" therefore covers exactly these
	 * nodes. VERSION and COLL share a value but live in different tables.
	 */
	private static final long STREAM = 9922, VERSION = 992201, COLL = 992201, UPPER = 992202, SINK = 992203;
	/**
	 * Subquery over el_nodes; it must be used before el_nodes is emptied, or it matches nothing.
	 */
	private static final String NODES = "(select nodeversionid from el_nodes where streamversionid = " + VERSION + ")";
	/**
	 * Selects every order of the stream, including those given by the tests, so the teardown can
	 * delete their phases and host orders before the orders themselves.
	 */
	private static final String ORDERS = "(select orderid from el_nm_orders where streamid = " + STREAM + ")";
	/**
	 * Takes two parameters, host and status; it is checked with 'R' while the Node Manager runs
	 * and with 'S' after the stop.
	 */
	private static final String STATUS = "select count(*) from el_component_status where host = ? and name = 'EventLink'"
			+ " and status = ?";
	private static final File ROOT = new File(System.getProperty("el.project.root", ".."));

	private static File home;
	private static Connection db;
	private static int jmxPort;
	/**
	 * Set only when this setup created the system configuration row, so the teardown leaves an
	 * existing row alone.
	 */
	private static boolean systemConfigInserted;
	private static Process nodeManager;
	private static File output;
	/**
	 * Time at which START_STREAM was seen completed; the feeding test measures its wait from here.
	 */
	private static long streamStarted;

	@BeforeClass
	public static void prepareHomeAndHostRows() throws Exception {
		// One connection for the whole class, closed at the end of the teardown.
		db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + System.getProperty("el.db.name", "eventlink_test"),
				System.getProperty("el.db.user", "root"), System.getProperty("el.db.password", ""));
		home = Files.createTempDirectory("nodemanager").toFile();
		Path template = new File(ROOT, "eventlink_home/internal").toPath();
		try (Stream<Path> files = Files.walk(template)) {
			// Files.walk yields a directory before its contents, and Files.copy of a directory
			// creates an empty one, so each target parent exists before its files are copied.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, home.toPath().resolve("internal").resolve(template.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// the node programs of the nodebase stand-in
		Path lib = new File(ROOT, "eventlink_home/lib").toPath();
		try (Stream<Path> files = Files.walk(lib)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// COPY_ATTRIBUTES also carries the files' permission bits over, so the copied
				// programs keep their execute permission.
				Files.copy(file, home.toPath().resolve("lib").resolve(lib.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		// Working directories under the new home; data, control, internal/nodes and
		// internal/offline are also registered as host directories below.
		for (String dir : new String[] { "log", "status/nodes", "streams", "tmp", "internal/audit", "control", "data",
				"internal/nodes", "internal/offline" }) {
			new File(home, dir).mkdirs();
		}

		int portServerPort = freePort();
		int oriServerPort = freePort();
		jmxPort = freePort();
		// Appends to the properties file copied from the template, so internal/manager/config must
		// come from that copy. Only host, database and JMX port are added.
		try (FileWriter settings = new FileWriter(new File(home, "internal/manager/config/nodemanager.properties"), true)) {
			settings.write("nm.host=" + HOST + "\nnm.dbname=" + System.getProperty("el.db.name", "eventlink_test")
					+ "\nnm.dbuser=" + System.getProperty("el.db.user", "root") + "\nnm.dbpassword="
					+ System.getProperty("el.db.password", "") + "\nnm.jmxport=" + jmxPort + "\n");
		}

		// The row is created only if missing, and the flag records that for the teardown.
		if (count("select count(*) from el_system_config where systemconfigid = 1") == 0) {
			update("insert into el_system_config (systemconfigid, systemtimezone, diagfiles, diagrowsperfile, datazerothreshold,"
					+ " alarmdispatcherport, sendwarnings, execlogdays, trswarningthreshold) values (1, 'UTC', 5, 10000, 0, 0, 0, 7, 10)");
			systemConfigInserted = true;
		}
		// The port server and ORI server ports are fresh local ports; the host gets the port range
		// 40000–40009.
		update("insert into el_hosts (host, address, portserverport, portrangemin, portrangemax, oriserverport, localtz)"
				+ " values (?, 'localhost', ?, 40000, 40009, ?, 0)", HOST, portServerPort, oriServerPort);
		// Each pair is a directory type and its path under the home, for example "storage" maps to
		// home/internal/nodes.
		String[][] directories = { { "data1", "data" }, { "control", "control" }, { "storage", "internal/nodes" },
				{ "offline", "internal/offline" } };
		for (String[] directory : directories) {
			update("insert into el_host_directories (host, type, path) values (?, ?, ?)", HOST, directory[0],
					new File(home, directory[1]).getPath());
		}
		// The stream must exist before the Node Manager starts and receives START_STREAM.
		insertStream();

		// Waits for the start message, then for START_STREAM to be completed on this host, before
		// any test runs.
		startNodeManager("nodemanager.out");
		order("START_STREAM", null);
		streamStarted = System.currentTimeMillis();
	}

	private static void startNodeManager(String outputName) throws Exception {
		// the Java node finds the adapter and the example's class through the CLASSPATH that the
		// Node Manager hands its nodes
		output = new File(home, outputName);
		// stderr is merged into the output file, so waitFor's message search and failure report
		// see both streams.
		ProcessBuilder builder = new ProcessBuilder(new File(ROOT, "bin/nodemanager").getPath()).redirectErrorStream(true)
				.redirectOutput(output);
		builder.environment().put("EVENTLINK_HOME", home.getPath());
		// The example's compiled classes come first, followed by the class path listed in
		// classpath.txt. The trim drops the trailing newline, which would otherwise become part of
		// the last entry.
		builder.environment().put("CLASSPATH", new File(ROOT, "example/target/classes").getPath() + File.pathSeparator
				+ read(new File(ROOT, "example/target/classpath.txt")).trim());
		nodeManager = builder.start();
		// Reassigns output, so later waitFor calls read the newest run's log.
		waitFor("the start", () -> read(output).contains("Node Manager successfully started."), 120);
	}

	/** The stream, as a stream's import writes it, with one storage "rejected" for upper. */
	private static void insertStream() throws SQLException {
		// The name nmtest_orders gives the streams/nmtest_orders directory that the rename test
		// expects to disappear.
		update("insert into el_streams (streamid, name, deleted) values (?, 'nmtest_orders', 0)", STREAM);
		update("insert into el_stream_versions (streamversionid, streamid, streamversion, defaulthost, username, modificationtime,"
				+ " deleted) values (?, ?, 1, ?, 'tester', now(), 0)", VERSION, STREAM, HOST);
		update("insert into el_stream_log (streamid, currentstreamversion, currentstreamversionid) values (?, 1, ?)", STREAM, VERSION);
		// Two configurations are inserted: COLL's with nodebase c_node and UPPER's with java_node.
		// SINK reuses COLL's configuration.
		update("insert into el_configurations (cfgversionid, cfgname, cfgversionmajor, cfgversionminor, cfgversiondefect,"
				+ " appversionexact, modificationtime, nodebase, nodeflags, nodetype, scalability, username) values"
				+ " (?, 'nmtest_copy', 1, 0, 0, 'N', now(), 'c_node', '', 'C               ', 'N', 'tester'),"
				+ " (?, 'nmtest_upper', 1, 0, 0, 'N', now(), 'java_node', '', '  B             ', 'N', 'tester')", COLL, UPPER);
		// The storage that upper's rejected record goes to.
		update("insert into el_configuration_storages (cfgversionid, storagename) values (?, 'rejected')", UPPER);
		Object[][] nodes = { { COLL, "coll", "C               " }, { UPPER, "upper", "  B             " },
				{ SINK, "sink", "   E            " } };
		for (Object[] node : nodes) {
			update("insert into el_nodes (nodeversionid, streamversionid, nodeid, name, host, nodetype, nodeflags, scalability,"
					+ " cfgversionid, username, modificationtime) values (?, ?, ?, ?, ?, ?, '', 'N', ?, 'tester', now())", node[0],
					VERSION, node[0], node[1], HOST, node[2], node[1].equals("sink") ? COLL : node[0]);
			update("insert into el_node_log (nodeid, streamid, type, status, name, host, activenode) values (?, ?, ?, 'S', ?, ?, 1)",
					node[0], STREAM, node[2], node[1], HOST);
		}
		// Names the Java class that java_node runs for upper.
		update("insert into el_node_params (nodeversionid, parameter, value, parameterflags, valuetype, username, modificationtime)"
				+ " values (?, 'ApplicationClass', 'example.UppercaseNameNode', '    ', 'S', 'tester', now())", UPPER);
		// Base = "in" and Dir = "${Base}/${Dir}" refer to each other. Upper's Folder =
		// "${Dir}-${Base}" should expand to "in/-in", which
		// aStreamParameterThatReferencesItselfIsExpandedOnce checks.
		update("insert into el_stream_params (streamversionid, parameter, value, username, modificationtime) values"
				+ " (?, 'Base', 'in', 'tester', now()), (?, 'Dir', '${Base}/${Dir}', 'tester', now())", VERSION, VERSION);
		update("insert into el_node_params (nodeversionid, parameter, value, parameterflags, valuetype, username, modificationtime)"
				+ " values (?, 'Folder', '${Dir}-${Base}', '    ', 'S', 'tester', now())", UPPER);
		// Each row is a reading or writing node, a link name, the node that writes the link, and a
		// direction. Coll writes "in", upper reads it and writes "out", and sink reads "out".
		Object[][] links = { { COLL, "in", COLL, "O" }, { UPPER, "in", COLL, "I" }, { UPPER, "out", UPPER, "O" },
				{ SINK, "out", UPPER, "I" } };
		for (Object[] link : links) {
			// The Object[] row is itself the varargs array, so its four values bind to the four
			// placeholders in order.
			update("insert into el_node_links (nodeversionid, linkname, writingnodeid, linkcopynumber, direction, removelink,"
					+ " username, modificationtime) values (?, ?, ?, 0, ?, 0, 'tester', now())", link);
		}
	}

	@AfterClass
	public static void deleteHomeAndHostRows() throws Exception {
		// Destroys whichever Node Manager process is current, which after the last test is the
		// second start.
		nodeManager.destroyForcibly();
		// the nodes outlive the Node Manager
		for (long node : new long[] { COLL, UPPER, SINK }) {
			File pidFile = new File(home, "control/" + STREAM + "/" + node + "/control/1/pidfile");
			if (pidFile.exists()) {
				new ProcessBuilder("kill", read(pidFile).trim()).inheritIO().start().waitFor();
			}
		}
		// Custom counters are found through el_audit_counters, so they must go before those rows
		// are deleted next.
		update("delete from el_audit_custom_counters where auditid in (select auditid from el_audit_counters where nodeid between ? and ?)",
				COLL, SINK);
		for (String table : new String[] { "el_audit_counters", "el_node_record_statistics", "el_node_storage_statistics", "el_events" }) {
			update("delete from " + table + " where nodeid between ? and ?", COLL, SINK);
		}
		// Both tables are reached through the ORDERS subquery, so they are cleared before
		// el_nm_orders.
		for (String table : new String[] { "el_nm_order_phases", "el_nm_host_orders" }) {
			update("delete from " + table + " where orderid in " + ORDERS);
		}
		// Cleared before el_nodes, which the NODES subquery reads.
		for (String table : new String[] { "el_node_links", "el_node_params" }) {
			update("delete from " + table + " where nodeversionid in " + NODES);
		}
		for (String table : new String[] { "el_exec_dirnodes", "el_exec_node_settings", "el_exec_nodes", "el_exec_streams",
				"el_nodes", "el_stream_params" }) {
			update("delete from " + table + " where streamversionid = ?", VERSION);
		}
		// Child rows are listed before el_stream_versions and el_streams, which come last.
		for (String table : new String[] { "el_nm_orders", "el_events", "el_buffer_statistics", "el_stream_buffers",
				"el_stream_host_log", "el_stream_log", "el_node_log", "el_node_settings", "el_node_executions",
				"el_reporting_counters", "el_stream_versions", "el_streams" }) {
			update("delete from " + table + " where streamid = ?", STREAM);
		}
		// COLL and UPPER are the only two configurations, and their ids are consecutive.
		for (String table : new String[] { "el_configuration_storages", "el_configurations" }) {
			update("delete from " + table + " where cfgversionid between ? and ?", COLL, UPPER);
		}
		for (String table : new String[] { "el_host_directories", "el_hosts", "el_component_status", "el_host_cpuload",
				"el_directory_diskspace" }) {
			update("delete from " + table + " where host = ?", HOST);
		}
		if (systemConfigInserted) {
			update("delete from el_system_config where systemconfigid = 1");
		}
		db.close();
		// Reverse order visits children before their parent, so each directory is empty when it is
		// deleted.
		try (Stream<Path> files = Files.walk(home.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void theStartStopsWhenTheHostHasNoRow() {
		// The Spring context is built inside this JVM for a host with no EL_HOSTS row. Creation
		// must fail with a BeanCreationException whose message carries key NODEMANAGER00023. The
		// properties are cleared in finally so that later tests are not affected.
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
	public void feedingTheStreamFillsTheAuditTablesWhileTheNodeManagerRuns() throws Exception {
		// the audit collector (a round each 10 s) has seen upper's empty audit folder, after which
		// it drops a node that does not run
		Thread.sleep(Math.max(0, streamStarted + 12000 - System.currentTimeMillis()));
		// Coll's input directory under data/<stream>, named in_0_<COLL>.
		File in = new File(home, "data/" + STREAM + "/in_0_" + COLL);
		// The file is copied under a dot name and then moved, so records.txt only appears once it
		// is complete.
		Files.copy(new File(ROOT, "example/records.txt").toPath(), new File(in, ".records.txt").toPath());
		Files.move(new File(in, ".records.txt").toPath(), new File(in, "records.txt").toPath());

		// 3 records in, 2 out and 1 rejected, with the node's warning about it
		waitFor("the audit of upper", () -> count("select count(*) from el_audit_counters where nodeid = ? and recordsin = 3"
				+ " and rejected = 1", UPPER) == 1 && count("select count(*) from el_audit_counters where nodeid = ?"
				+ " and recordsout = 2", UPPER) == 1, 60);
		waitFor("the message of upper", () -> count("select count(*) from el_events where nodeid = ? and eventtype = 'W'"
				+ " and message = 'A record without a name field was rejected.'", UPPER) == 1, 30);
		// Checked only after the audit has arrived.
		assertEquals(1, count("select count(*) from el_reporting_counters where nodeid = ? and recordsin = 3", UPPER));
	}

	@Test
	public void aRunningStreamIsRenamed() throws Exception {
		// The order completes before the directories are checked.
		order("CHANGE_STREAM_NAME", "nmtest_renamed");
		assertTrue(new File(home, "streams/nmtest_renamed").isDirectory());
		assertTrue(!new File(home, "streams/nmtest_orders").exists());
	}

	@Test
	public void aRestartOfANodeNotInTheStreamFails() throws Exception {
		// SINK + 1 is not a node of the stream, so the order is given without waiting for
		// completion. Instead the test waits for its NODEMANAGER01034 event and then expects this
		// host's order to be FAILED.
		long order = giveOrder("RESTART_NODE", SINK + 1, "SHUTDOWN");
		waitFor("the error of order " + order, () -> count("select count(*) from el_events where orderid = ?"
				+ " and key = 'NODEMANAGER01034'", order) == 1, 60);
		assertEquals(1, count("select count(*) from el_nm_host_orders where orderid = ? and host = ? and status = 'FAILED'",
				order, HOST));
	}

	@Test
	public void aStreamParameterThatReferencesItselfIsExpandedOnce() throws Exception {
		// Dir = "${Base}/${Dir}" with Base = "in": the reference back to Dir becomes empty
		String config = read(new File(home, "control/" + STREAM + "/" + UPPER + "/control/1/config"));
		assertTrue(config, config.contains("Folder\t\"in/-in\""));
	}

	@Test
	public void eachOfTwoSettingsChangesInARowReachesTheNode() throws Exception {
		// The setting is replaced twice, which checks that the second change also reaches the
		// node. Each SETTINGS order must create exactly one CHANGE_SETTING phase, and the new
		// level must appear in upper's diagnostics log.
		for (String level : new String[] { "50,50,50", "60,60,60" }) {
			update("delete from el_node_settings where nodeid = ? and name = 'DiagnosticLevel'", UPPER);
			update("insert into el_node_settings (nodeid, streamid, name, value, username, modificationtime)"
					+ " values (?, ?, 'DiagnosticLevel', ?, 'tester', now())", UPPER, STREAM, level);
			long order = order("SETTINGS", null);
			assertEquals(1, count("select count(*) from el_nm_order_phases where orderid = ? and type = 'CHANGE_SETTING'", order));
			waitFor("the control message " + level, () -> read(new File(home, "internal/nodes/" + STREAM + "/" + UPPER
					+ "/log/1/diagnostics.log")).contains("DiagnosticLevel " + level), 30);
		}
	}

	@Test
	public void itStartsRunsItsMonitorsAndStopsByRemoteControl() throws Exception {
		// The system monitor marks the host running with an 'R' status row.
		waitFor("the system monitor", () -> count(STATUS, HOST, "R") == 1, 30);
		// the data engine takes the first load average sample a minute after the start
		waitFor("the load average task", () -> count("select count(*) from el_host_cpuload where host = ?", HOST) > 0, 90);

		// Sends "stop" to the Node Manager's JMX port, which was written into its properties.
		Process remoteControl = new ProcessBuilder(new File(ROOT, "bin/remotecontrol").getPath(), "localhost",
				String.valueOf(jmxPort), "stop").inheritIO().start();
		assertEquals(0, remoteControl.waitFor());

		// After a clean stop, the process exits with 0 and the status row for the host turns to
		// 'S'.
		assertTrue("the Node Manager did not stop", nodeManager.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, nodeManager.exitValue());
		assertTrue(read(output), read(output).contains("Node Manager stopped."));
		assertEquals(1, count(STATUS, HOST, "S"));
	}

	@Test
	public void whenStartedAgainTheNodeManagerKeepsTheDataRootOfEachBuffer() throws Exception {
		// a data root added after the stop comes first among the host's roots (data2 before data1
		// in their hash map); upper's restart still finds its input where coll wrote it
		File data2 = new File(home, "data2");
		// A new data root is registered while the Node Manager is stopped, so it is read at the
		// next start.
		data2.mkdirs();
		update("insert into el_host_directories (host, type, path) values (?, 'data2', ?)", HOST, data2.getPath());
		// Uses a separate output file, so the first run's log is kept apart.
		startNodeManager("nodemanager2.out");
		// Upper is restarted with parameter SHUTDOWN; its config must still name coll's directory
		// under data, not under data2.
		order("RESTART_NODE", UPPER, "SHUTDOWN");
		String config = read(new File(home, "control/" + STREAM + "/" + UPPER + "/control/1/config"));
		assertTrue(config, config.contains(new File(home, "data/" + STREAM + "/in_0_" + COLL).getPath()));
	}

	/** Gives an order on the stream, as the tools write one, and waits until this host completed it. */
	private static long order(String type, String parameter1) throws Exception {
		// The node id is null, so the order applies to the whole stream.
		return order(type, null, parameter1);
	}

	/** Gives an order on the stream, or on one of its nodes, and waits until this host completed it. */
	private static long order(String type, Long node, String parameter1) throws Exception {
		// Waits up to 60 s for COMPLETED on this host and returns the order id, which callers use
		// to query phases.
		long order = giveOrder(type, node, parameter1);
		waitFor("order " + order + " " + type, () -> count("select count(*) from el_nm_host_orders where orderid = ? and host = ?"
				+ " and status = 'COMPLETED'", order, HOST) == 1, 60);
		return order;
	}

	/** Gives an order on the stream, or on one of its nodes, as the tools write one. */
	private static long giveOrder(String type, Long node, String parameter1) throws SQLException {
		// PostgreSQL's "returning orderid" makes the insert a query whose single row holds the new
		// order's id.
		try (PreparedStatement statement = prepare("insert into el_nm_orders (ordergivenat, username, type, streamid,"
				+ " streamversionid, nodeid, parameter1) values (now(), 'tester', ?, ?, ?, ?, ?) returning orderid", type, STREAM,
				VERSION, node, parameter1); ResultSet result = statement.executeQuery()) {
			result.next();
			return result.getLong(1);
		}
	}

	/**
	 * Unlike Supplier, holds may throw checked exceptions, so the conditions can call count and
	 * read directly.
	 */
	private interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 500 ms and fails when the deadline passes or the Node Manager process has ended.
	 * The log file and nodemanager0.log are included in the failure message. The condition is
	 * tested first, so one that already holds passes even after the process has exited.
	 */
	private static void waitFor(String what, Condition condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			if (!nodeManager.isAlive() || System.currentTimeMillis() > end) {
				fail("no sign of " + what + " of the Node Manager:\n" + read(output) + read(new File(home, "log/nodemanager0.log")));
			}
			Thread.sleep(500);
		}
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system choose a free port. The socket is closed on return, so the Node
		// Manager can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(File file) throws IOException {
		// A missing file reads as an empty string, so polling a file that isn't written yet just
		// yields false.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Returns the first column of the single row that a count(*) query gives.
	 */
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

	/**
	 * Binds the values in order to placeholders 1, 2 and so on. The caller closes the statement.
	 */
	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}
}
