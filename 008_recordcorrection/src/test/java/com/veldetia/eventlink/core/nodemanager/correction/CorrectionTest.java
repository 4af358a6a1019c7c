/*
 * Starts the Node Manager script as a separate process on a temporary home, registers a host for
 * it in the PostgreSQL database, and drives record corrections through HTTP requests to its ORI
 * port. Setup copies the internal and lib trees, writes one file of two records into the commit
 * and revert storages, starts the process, inserts the executions and saves a rule code that
 * rewrites city=Oslo to city=Bergen. Each test starts an execution, polls its state row until
 * WAITING, then commits or reverts it and checks the stored file. Teardown stops the process and
 * deletes the rows and files setup created.
 */
package com.veldetia.eventlink.core.nodemanager.correction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldetia.eventlink.record.RecordParser;
import com.veldetia.eventlink.services.RecordDto;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * A record correction through the Node Manager as bin/nodemanager starts it, with the node programs
 * of the nodebase stand-in: ORI "correct" requests save a rule code that changes one field and run
 * it over a rejected file, as the record-correction callers send them.
 */
public class CorrectionTest {

	private static final String HOST = "nmtest-correction";
	/**
	 * The stream, node and rule ids and the execution ids 990501 to 990503 are unlikely values,
	 * and every insert and delete filters on them or on HOST, so rows that are already in the
	 * database are not touched.
	 */
	private static final long STREAM = 9905, NODE = 990501, RULE = 990501;
	private static final String SLOT = "20261212120000";
	/**
	 * The check on er_execution_files expects the Node Manager to take input id 77 and file name
	 * in.txt from this file name.
	 */
	private static final String FILE = "77_{in.txt}_2_0_1765540000";
	/**
	 * The first record carries a reject reason and the line city=Oslo, which the rule rewrites;
	 * the second has city=Paris, which it leaves alone. A run over this file therefore reports 2
	 * records, of which 1 is matched.
	 */
	private static final String RECORDS = "RECORD\n@input_id=77\n@reject_reason=unknown city\ncity=Oslo\nEND\n"
			+ "RECORD\n@input_id=77\ncity=Paris\nEND\n";
	/**
	 * By default the parent of the working directory; bin/nodemanager and eventlink_home are
	 * resolved against it.
	 */
	private static final File ROOT = new File(System.getProperty("el.project.root", ".."));

	private static File home;
	private static SingleConnectionDataSource dataSource;
	private static JdbcTemplate db;
	private static int oriPort;
	private static Process nodeManager;
	/**
	 * True only when setup inserted the system config row itself, so teardown removes that row in
	 * this case and leaves an existing one alone.
	 */
	private static boolean systemConfigInserted;

	@BeforeClass
	public static void startNodeManager() throws Exception {
		// The last argument sets suppressClose, so the single connection survives JdbcTemplate's
		// close calls until dataSource.destroy() in teardown.
		dataSource = new SingleConnectionDataSource("jdbc:postgresql://localhost:5432/" + System.getProperty("el.db.name", "eventlink_test"),
				System.getProperty("el.db.user", "root"), System.getProperty("el.db.password", ""), true);
		db = new JdbcTemplate(dataSource);
		home = Files.createTempDirectory("correction").toFile();
		copy(new File(ROOT, "eventlink_home/internal"), new File(home, "internal"));
		copy(new File(ROOT, "eventlink_home/lib"), new File(home, "lib"));
		// The same slot and file go into both storages, so the commit test and the revert test
		// each work on their own copy.
		for (String storage : new String[] { "commit", "revert" }) {
			File slot = new File(home, "internal/nodes/" + STREAM + "/" + NODE + "/rejected/" + storage + "/" + SLOT);
			slot.mkdirs();
			Files.write(new File(slot, FILE).toPath(), RECORDS.getBytes(StandardCharsets.UTF_8));
		}

		oriPort = freePort();
		// Opened in append mode, so these settings are added after the copied properties. nm.host
		// must equal the host of the el_hosts row inserted below.
		try (FileWriter settings = new FileWriter(new File(home, "internal/manager/config/nodemanager.properties"), true)) {
			settings.write("nm.host=" + HOST + "\nnm.dbname=" + System.getProperty("el.db.name", "eventlink_test")
					+ "\nnm.dbuser=" + System.getProperty("el.db.user", "root") + "\nnm.dbpassword="
					+ System.getProperty("el.db.password", "") + "\nnm.jmxport=" + freePort() + "\n");
		}
		// The row is inserted only when it is absent, and the flag records this for teardown.
		if (count("select count(*) from el_system_config where systemconfigid = 1") == 0) {
			db.update("insert into el_system_config (systemconfigid, systemtimezone, diagfiles, diagrowsperfile, datazerothreshold,"
					+ " alarmdispatcherport, sendwarnings, execlogdays, trswarningthreshold) values (1, 'UTC', 5, 10000, 0, 0, 0, 7, 10)");
			systemConfigInserted = true;
		}
		// The ORI server port of the host is oriPort, the port that get() sends its requests to;
		// the port server gets another free port.
		db.update("insert into el_hosts (host, address, portserverport, portrangemin, portrangemax, oriserverport, localtz)"
				+ " values (?, 'localhost', ?, 40010, 40019, ?, 0)", HOST, freePort(), oriPort);
		// Each pair maps a directory type to a path under home; the storage type points to
		// internal/nodes, where the slot files were written above.
		String[][] directories = { { "data1", "data" }, { "control", "control" }, { "storage", "internal/nodes" },
				{ "offline", "internal/offline" } };
		for (String[] directory : directories) {
			db.update("insert into el_host_directories (host, type, path) values (?, ?, ?)", HOST, directory[0],
					new File(home, directory[1]).getPath());
		}

		File output = new File(home, "nodemanager.out");
		// Standard output and error are merged into nodemanager.out, which waitFor scans for the
		// start message and prints when it fails.
		ProcessBuilder builder = new ProcessBuilder(new File(ROOT, "bin/nodemanager").getPath()).redirectErrorStream(true)
				.redirectOutput(output);
		builder.environment().put("EVENTLINK_HOME", home.getPath());
		nodeManager = builder.start();
		waitFor("the start", () -> read(output).contains("Node Manager successfully started."), 120);

		// the executions as the caller of a correction creates them (after the start, whose crash
		// recovery fails executions that have not started)
		for (long execution = 990501; execution <= 990502; execution++) {
			// Execution 990501 runs on the commit storage and 990502 on the revert storage, both
			// in state NOTSTARTED with this test's rule, stream, node and host.
			db.update("insert into er_correction_executions (executionid, executiontime, correctionruleid, correctionrulename,"
					+ " correctionruleversion, streamid, streamname, nodeid, nodename, storage, state, username, host)"
					+ " values (?, now(), ?, 'rule', 1, ?, 'stream', ?, 'node', ?, 'NOTSTARTED', 'tester', ?)", execution, RULE,
					STREAM, NODE, execution == 990501 ? "commit" : "revert", HOST);
		}

		// Saved before any test runs an execution with RULE. The Perl code reads standard input
		// line by line and prints each line, changing a line that is exactly city=Oslo to
		// city=Bergen.
		assertEquals("OK", get("ruleid=" + RULE + "&codetype=RuleCode&save=1&rulecode="
				+ URLEncoder.encode("while (<STDIN>) { s/^city=Oslo$/city=Bergen/; print; }", "UTF-8")));
	}

	@AfterClass
	public static void stopNodeManager() throws Exception {
		// Waiting up to 30 seconds for the process to end means it has stopped before its rows and
		// files are removed.
		nodeManager.destroy();
		nodeManager.waitFor(30, TimeUnit.SECONDS);
		// lo_unlink frees the large object that each rulecode refers to before the rows holding
		// that reference are deleted; queryForList is used because this statement is a select that
		// returns rows.
		db.queryForList("select lo_unlink(rulecode) from er_correction_rule_codes where correctionruleid = ?", RULE);
		db.update("delete from er_correction_rule_codes where correctionruleid = ?", RULE);
		// Removes rows for the two executions from setup; the third test removes its own execution
		// 990503.
		for (String table : new String[] { "er_correction_executions", "er_execution_results", "er_execution_hours",
				"er_execution_files" }) {
			db.update("delete from " + table + " where executionid between 990501 and 990502");
		}
		// Deletes every row with this host name in these tables, both the rows setup inserted and
		// any others that carry HOST.
		for (String table : new String[] { "el_host_directories", "el_hosts", "el_component_status", "el_host_cpuload",
				"el_directory_diskspace" }) {
			db.update("delete from " + table + " where host = ?", HOST);
		}
		if (systemConfigInserted) {
			db.update("delete from el_system_config where systemconfigid = 1");
		}
		dataSource.destroy();
		// In reverse order a directory's contents come before the directory itself, so each
		// directory is already empty when File.delete reaches it.
		try (Stream<Path> files = Files.walk(home.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void aCorrectionWaitsWithItsResultsHandsOutTheCorrectedRecordsAndCommitsThem() throws Exception {
		String execution = "streamid=" + STREAM + "&nodeid=" + NODE + "&executionid=990501&storagename=commit";
		// "OK" only confirms the start; the run goes on inside the Node Manager, which is why the
		// state is polled.
		assertEquals("OK", get(execution));
		waitForState(990501, "WAITING");
		// The results row records 1 file, 2 records and 1 record matched by the rule, as RECORDS
		// gives.
		assertEquals(1, count("select count(*) from er_execution_results where executionid = 990501 and totalfiles = 1"
				+ " and totalrecords = 2 and recordsmatched = 1"));
		// the hour and the file are stored by their whole hour
		assertEquals(1, count("select count(*) from er_execution_hours where executionid = 990501 and totalrecords = 2"
				+ " and timeslot = date_trunc('hour', timeslot)"));
		assertEquals(1, count("select count(*) from er_execution_files where executionid = 990501 and inputid = '77'"
				+ " and filename = 'in.txt' and recordsmatched = 1 and timeslot = date_trunc('hour', timeslot)"));

		// Requests the corrected records of input id 77 in the slot, with offset 0 and length 10,
		// and parses the body.
		RecordParser corrected = new RecordParser(get(execution + "&correctedid=77&slots=" + SLOT + "&offset=0&length=10"));
		RecordDto first = corrected.nextRecord();
		assertEquals("unknown city", first.getRejectedReason());
		// As the parser returns them, the corrected city is the field at index 1 in the first
		// record and at index 0 in the second.
		assertEquals("Bergen", first.getFields().get(1).getValue());
		assertEquals("Paris", corrected.nextRecord().getFields().get(0).getValue());

		// After the commit the stored file must hold RECORDS with Oslo replaced by Bergen and
		// nothing else changed.
		assertEquals("OK", get(execution + "&commit=1"));
		waitForState(990501, "COMPLETE");
		assertEquals(RECORDS.replace("Oslo", "Bergen"), read(storageFile("commit")));
	}

	@Test
	public void aRevertedCorrectionLeavesTheOriginal() throws Exception {
		String execution = "streamid=" + STREAM + "&nodeid=" + NODE + "&executionid=990502&storagename=revert";
		assertEquals("OK", get(execution));
		waitForState(990502, "WAITING");
		// A revert ends in ABORTED, and the stored file must still equal RECORDS exactly.
		assertEquals("OK", get(execution + "&revert=1"));
		waitForState(990502, "ABORTED");
		assertEquals(RECORDS, read(storageFile("revert")));
	}

	@Test
	public void theLockOfAStorageWhoseNameStartsWithAnotherStoragesNameLeavesThatOneFree() throws Exception {
		// revert2 is a sibling storage whose name begins with "revert", with its own lock file
		// revert2.correct. The test runs and reverts a correction on revert and then checks that
		// this lock file still exists.
		File rejected = new File(home, "internal/nodes/" + STREAM + "/" + NODE + "/rejected");
		File otherStorage = new File(rejected, "revert2"), otherLock = new File(rejected, "revert2.correct");
		otherStorage.mkdir();
		otherLock.createNewFile();
		// Inserted here, after the Node Manager has started, like the executions from setup.
		db.update("insert into er_correction_executions (executionid, executiontime, correctionruleid, correctionrulename,"
				+ " correctionruleversion, streamid, streamname, nodeid, nodename, storage, state, username, host)"
				+ " values (990503, now(), ?, 'rule', 1, ?, 'stream', ?, 'node', 'revert', 'NOTSTARTED', 'tester', ?)", RULE,
				STREAM, NODE, HOST);
		try {
			String execution = "streamid=" + STREAM + "&nodeid=" + NODE + "&executionid=990503&storagename=revert";
			assertEquals("OK", get(execution));
			waitForState(990503, "WAITING");
			assertEquals("OK", get(execution + "&revert=1"));
			waitForState(990503, "ABORTED");
			assertTrue(otherLock.exists());
		} finally {
			otherLock.delete();
			otherStorage.delete();
			for (String table : new String[] { "er_correction_executions", "er_execution_results", "er_execution_hours",
					"er_execution_files" }) {
				db.update("delete from " + table + " where executionid = 990503");
			}
		}
	}

	/**
	 * Path of the record file that setup wrote into the given storage and slot.
	 */
	private static File storageFile(String storage) {
		return new File(home, "internal/nodes/" + STREAM + "/" + NODE + "/rejected/" + storage + "/" + SLOT + "/" + FILE);
	}

	/** The body of an ORI correct request to the Node Manager, or a failure with its status. */
	private static String get(String query) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + oriPort + "/correct?" + query)
				.openConnection();
		// Any status other than 200 fails the test, with the query as the message.
		assertEquals(query, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[65536];
			int n, length = 0;
			// Stops at end of stream or once the 65536-byte buffer is full, because read with a
			// zero length returns 0.
			while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
				length += n;
			}
			return new String(buffer, 0, length, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Polls up to 60 seconds for exactly one row of the execution in the given state.
	 */
	private static void waitForState(long execution, String state) throws Exception {
		waitFor("the state " + state + " of execution " + execution, () -> count(
				"select count(*) from er_correction_executions where executionid = ? and state = ?", execution, state) == 1, 60);
	}

	/**
	 * Like a boolean supplier, but allowed to throw, so that database queries can serve as
	 * conditions.
	 */
	private interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitFor(String what, Condition condition, int seconds) throws Exception {
		// The condition is checked before the first sleep. The wait fails at once if the process
		// has ended, and otherwise after the timeout, printing the process output and the Node
		// Manager log.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			if (!nodeManager.isAlive() || System.currentTimeMillis() > end) {
				fail("no sign of " + what + ":\n" + read(new File(home, "nodemanager.out")) + read(new File(home, "log/nodemanager0.log")));
			}
			Thread.sleep(500);
		}
	}

	private static void copy(File from, File to) throws IOException {
		// Files.walk visits a directory before its contents, so each target directory exists
		// before the files below it are copied. COPY_ATTRIBUTES keeps last-modified times and,
		// where supported, other file attributes.
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, to.toPath().resolve(from.toPath().relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	private static int freePort() throws IOException {
		// Port 0 lets the operating system choose a free port; the socket is closed on return so
		// that the Node Manager can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(File file) throws IOException {
		// A file that does not exist reads as empty text, so the failure message can be built
		// before any log has been written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static int count(String sql, Object... values) {
		// The values are bound to the ? placeholders in order.
		return db.queryForObject(sql, Integer.class, values);
	}
}
