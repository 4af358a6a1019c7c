/*
 * Runs bin/tools.pl through bash as a child process against a temporary EVENTLINK_HOME whose
 * nodemanager.properties points at the PostgreSQL test database. It also provides the static home,
 * connection and helpers shared with MassModifyTest and PackageToolsTest. createHome must run
 * before any helper, because sql and query use the connection it opens and tools runs in the home
 * it creates; removeHome closes the connection and deletes the home. Each test here starts from
 * one stream with version 1 and checks the tool's exit status, its combined output and the order
 * and status rows.
 */
package com.veldetia.eventlink.core.tools.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system tools through their own start, bin/tools.pl, in direct database mode on the test
 * database: an EVENTLINK_HOME of its own points nodemanager.properties at it.
 */
public class SystemToolsTest {

    /**
     * The project root that holds bin and eventlink_home; by default it is the parent of the
     * working directory.
     */
    static final String ROOT = System.getProperty("el.project.root", new File("..").getAbsolutePath());
    /**
     * Database settings, each of which a system property can override. They go into
     * nodemanager.properties and into the JDBC connection alike.
     */
    static final String DB_NAME = System.getProperty("el.db.name", "eventlink_test");
    static final String DB_USER = System.getProperty("el.db.user", "root");
    static final String DB_PASSWORD = System.getProperty("el.db.password", "");
    /**
     * Fixed ids, so that orders and logs can be found and deleted by stream id.
     */
    private static final int STREAM_ID = 990001;
    private static final int STREAM_VERSION_ID = 990011;
    private static final String STREAM = "tools_test_stream";
    private static final String HOST = "tools_test_host";

    static File home;
    static Connection db;

    @BeforeClass
    public static void createHome() throws Exception {
        // not /tmp/el_*: the package archives take such a path for their own work directory
        home = Files.createTempDirectory("tools_home").toFile();
        File config = new File(home, "internal/manager/config");
        config.mkdirs();
        try (FileWriter out = new FileWriter(new File(config, "nodemanager.properties"))) {
            // Direct database settings, written to internal/manager/config under home.
            out.write("nm.dbvendor=postgresql\nnm.dbhost=localhost\nnm.dbport=5432\nnm.dbname=" + DB_NAME
                    + "\nnm.dbuser=" + DB_USER + "\nnm.dbpassword=" + DB_PASSWORD + "\nnm.dbtype=\nnm.host=localhost\n");
        }
        // Copies the messages, screen definition, control file and package schemas from the
        // project's eventlink_home to the same place under home.
        for (String file : new String[] { "messages", "screen.xml", "reporting_backup.ctl", "app.xsd", "cfg.xsd", "lib.xsd", "stream.xsd" }) {
            Files.copy(new File(ROOT, "eventlink_home/internal/" + file).toPath(), new File(home, "internal/" + file).toPath());
        }
        // A single connection, shared through sql and query by all three test classes.
        db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + DB_NAME, DB_USER, DB_PASSWORD);
    }

    @AfterClass
    public static void removeHome() throws Exception {
        db.close();
        // Removes the home together with everything the tools wrote into it, and waits until the
        // removal has finished.
        new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
    }

    @Before
    public void insertStream() throws Exception {
        // Clears a stream left by an interrupted earlier run before the fixed ids are inserted
        // again.
        deleteStream();
        // The stream log marks version 1, id 990011, as current; startstreamWritesStartOrder
        // expects that id in the order.
        sql("insert into el_streams (streamid, name, deleted) values (" + STREAM_ID + ", '" + STREAM + "', 0)",
            "insert into el_stream_versions (streamversionid, streamid, streamversion, description, deleted) values ("
                    + STREAM_VERSION_ID + ", " + STREAM_ID + ", 1, 'test', 0)",
            "insert into el_stream_log (streamid, currentstreamversion, currentstreamversionid) values (" + STREAM_ID
                    + ", 1, " + STREAM_VERSION_ID + ")");
    }

    @After
    public void deleteStream() throws Exception {
        // Deletes children first: orders, node logs and the stream log go before the versions and
        // the stream. It also deletes the status and host rows that some tests add.
        sql("delete from el_nm_orders where streamid = " + STREAM_ID,
            "delete from el_node_log where streamid = " + STREAM_ID,
            "delete from el_component_status where host = '" + HOST + "'",
            "delete from el_hosts where host = '" + HOST + "'",
            "delete from el_stream_log where streamid = " + STREAM_ID,
            "delete from el_stream_versions where streamid = " + STREAM_ID,
            "delete from el_streams where streamid = " + STREAM_ID);
    }

    @Test
    public void startstreamWritesStartOrder() throws Exception {
        Result result = tools(null, "-c", "startstream", "-n", STREAM);
        assertEquals(result.output, 0, result.status);
        try (Statement statement = db.createStatement();
             ResultSet orders = statement.executeQuery("select type, streamversionid, info1 from el_nm_orders where streamid = " + STREAM_ID)) {
            assertTrue(result.output, orders.next());
            assertEquals("START_STREAM", orders.getString("type"));
            // The order must carry the version id that the stream log names as current.
            assertEquals(STREAM_VERSION_ID, orders.getInt("streamversionid"));
            assertEquals(STREAM, orders.getString("info1"));
        }
    }

    @Test
    public void monitorstreamsListsRunningStream() throws Exception {
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')",
            "insert into el_component_status (host, name, updatetime, status) values ('" + HOST + "', 'EventLink', localtimestamp, 'R')",
            "insert into el_node_log (nodeid, streamid, status, name, host, activenode) values (990021, " + STREAM_ID
                    + ", 'RUNNING', 'node1', '" + HOST + "', 1)");
        Result result = tools(null, "-c", "monitorstreams");
        assertEquals(result.output, 0, result.status);
        // Expects a row with the stream id, its name, version 1 and RUNNING, separated by spaces.
        assertTrue(result.output, result.output.matches("(?s).*" + STREAM_ID + " +" + STREAM + " +1 +RUNNING.*"));
    }

    @Test
    public void startstreamOfUnknownStreamFails() throws Exception {
        Result result = tools(null, "-c", "startstream", "-n", "no_such_stream");
        assertEquals(result.output, 1, result.status);
        assertTrue(result.output, result.output.contains("No stream with name 'no_such_stream' found."));
    }

    @Test
    public void unknownCommandFailsWithItsMessage() throws Exception {
        Result result = tools(null, "-c", "nosuchcommand");
        assertEquals(result.output, 1, result.status);
        assertTrue(result.output, result.output.contains("Illegal command") && result.output.contains("SYSTEMTOOLS53018"));
    }

    @Test
    public void menuShowsAndQuits() throws Exception {
        // Without arguments the menu opens, and q answers its first prompt.
        Result result = tools("q\n");
        assertEquals(result.output, 0, result.status);
        assertTrue(result.output, result.output.contains("EventLink System Tools"));
    }

    @Test
    public void menuActionReadsThePipedAnswer() throws Exception {
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')",
            "insert into el_nm_orders (orderid, type, streamid, info1) values (990031, 'START_STREAM', " + STREAM_ID + ", '" + STREAM + "')");
        // Monitoring, Abort order, the order's id, Enter, quit
        Result result = tools("2\n3\n990031\n\nq\n");
        assertEquals(result.output, 0, result.status);
        assertTrue(result.output, result.output.contains("Abort order successfully added"));
    }

    @Test
    public void menuEndsAtEndOfInput() throws Exception {
        // Selects Monitoring, then reaches end of input; the run must still exit with 0.
        Result result = tools("2\n");
        assertEquals(result.output, 0, result.status);
        assertTrue(result.output, result.output.contains("Monitoring"));
    }

    /**
     * Runs the statements in order on one Statement. The first one that fails throws, and the
     * statements after it are not run.
     */
    static void sql(String... statements) throws Exception {
        try (Statement statement = db.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Asserts that there is at least one row, then returns the first column of the first row as
     * text, or null for SQL NULL.
     */
    static String query(String sql) throws Exception {
        try (Statement statement = db.createStatement(); ResultSet result = statement.executeQuery(sql)) {
            assertTrue(sql, result.next());
            return result.getString(1);
        }
    }

    static Result tools(String input, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("bash", new File(ROOT, "bin/tools.pl").getPath()));
        command.addAll(Arrays.asList(args));
        File output = new File(home, "output.txt");
        // stderr merges into stdout, and both go to output.txt in home, which each call
        // overwrites. The working directory is home, so relative package paths resolve there.
        ProcessBuilder builder = new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(output);
        builder.environment().put("EVENTLINK_HOME", home.getPath());
        // Removes RCFILE from the inherited environment so the caller's value does not reach
        // tools.pl.
        builder.environment().remove("RCFILE");
        Process process = builder.start();
        // stdin is closed after the write, and also when input is null, so a prompt reads end of
        // input instead of waiting.
        try (OutputStream in = process.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes());
            }
        }
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // The process is killed whether or not it ended, so a hung run does not outlive the test.
        // The assertion then fails before exitValue could throw on a process that had not ended.
        process.destroyForcibly();
        assertTrue("tools.pl did not end", ended);
        return new Result(process.exitValue(), new String(Files.readAllBytes(output.toPath())));
    }

    /**
     * The exit status and the combined stdout and stderr of one tools.pl run.
     */
    static class Result {
        final int status;
        final String output;

        Result(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }
}
