/*
 * Runs the installation tool as a separate bash process, with the answers piped to stdin and the
 * output captured in a file. Each test then checks the settings file, the rows the tool wrote or
 * the directories it created. The home directory, an open connection to the install database and
 * the fresh install's Result are static and set once before any test. Every update test runs
 * against that same home and database, which are removed after the last test.
 */
package com.veldetia.eventlink.core.tools.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The installation tool through its own start, bin/installation_tool, on a database of its own
 * that the test creates from the schema and drops (named after the test database, so that it
 * can't clash): a fresh install from the EL_INST_* variables into a home of its own, then updates
 * of that home with the answers piped in.
 */
public class InstallationToolTest {

    /**
     * Each setting can be overridden by a system property; ROOT defaults to the parent of the
     * working directory, so the test expects to run from the module directory.
     */
    private static final String ROOT = System.getProperty("el.project.root", new File("..").getAbsolutePath());
    private static final String DB_NAME = System.getProperty("el.db.name", "eventlink_test");
    private static final String DB_USER = System.getProperty("el.db.user", "root");
    private static final String DB_PASSWORD = System.getProperty("el.db.password", "");
    /**
     * Derived from DB_NAME: with the defaults it is eventlink_test_install.
     */
    private static final String INSTALL_DB = DB_NAME + "_install";
    private static final String HOST = "install_test_host";

    private static File home;
    private static Connection db;
    private static Result install;

    @BeforeClass
    public static void install() throws Exception {
        // Works through the existing test database, since PostgreSQL can't drop the database a
        // session is connected to, and creating a database needs a connection to another one.
        try (Connection admin = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + DB_NAME, DB_USER, DB_PASSWORD);
             Statement statement = admin.createStatement()) {
            // Dropping first clears a database left by an interrupted run, which would otherwise
            // make the create fail.
            statement.executeUpdate("drop database if exists " + INSTALL_DB);
            statement.executeUpdate("create database " + INSTALL_DB);
        }
        // ON_ERROR_STOP=1 makes psql stop and exit non-zero on the first failing statement, so a
        // broken schema fails the assertion below instead of leaving a partial database.
        ProcessBuilder psql = new ProcessBuilder("psql", "-q", "-h", "localhost", "-U", DB_USER, "-d", INSTALL_DB,
                "-v", "ON_ERROR_STOP=1", "-f", new File(ROOT, "db/postgresql/schema.sql").getPath()).inheritIO();
        // psql reads the password from PGPASSWORD, so it never prompts.
        psql.environment().put("PGPASSWORD", DB_PASSWORD);
        assertEquals("schema load", 0, psql.start().waitFor());
        db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + INSTALL_DB, DB_USER, DB_PASSWORD);

        home = Files.createTempDirectory("el_install_home").toFile();
        File config = new File(home, "internal/manager/config");
        config.mkdirs();
        Files.copy(new File(ROOT, "eventlink_home/internal/messages").toPath(), new File(home, "internal/messages").toPath());
        // the shipped settings with an empty nm.dbhost: a fresh install
        List<String> settings = new ArrayList<String>();
        // Every other line is copied unchanged, so only the database host is blanked.
        for (String line : Files.readAllLines(new File(ROOT, "eventlink_home/internal/manager/config/nodemanager.properties").toPath())) {
            settings.add(line.startsWith("nm.dbhost=") ? "nm.dbhost=" : line);
        }
        Files.write(new File(config, "nodemanager.properties").toPath(), settings);

        // the directories don't exist: each is checked as a typed one and created on "y"
        install = installationTool("y\ny\ny\ny\n", true);
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        // db stays null when the setup fails before connecting, and @AfterClass still runs.
        if (db != null) {
            db.close();
        }
        // The kept connection is closed first, since PostgreSQL refuses to drop a database that
        // still has sessions.
        try (Connection admin = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + DB_NAME, DB_USER, DB_PASSWORD);
             Statement statement = admin.createStatement()) {
            statement.executeUpdate("drop database if exists " + INSTALL_DB);
        }
        new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
    }

    @Test
    public void freshInstallFromVariablesWritesSettingsAndRows() throws Exception {
        assertEquals(install.output, 0, install.status);
        assertTrue(install.output, install.output.contains("Done. The parameters are saved."));

        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "internal/manager/config/nodemanager.properties"))) {
            settings.load(in);
        }
        assertEquals(HOST, settings.getProperty("nm.host"));
        assertEquals("localhost", settings.getProperty("nm.dbhost"));
        assertEquals(INSTALL_DB, settings.getProperty("nm.dbname"));
        assertEquals("postgresql", settings.getProperty("nm.dbvendor"));
        // Only the prefix is checked: the install variables set USE_PASSWD_ENCRYPTION to y.
        assertTrue(settings.getProperty("nm.dbpassword"), settings.getProperty("nm.dbpassword").startsWith("{AES}"));

        assertEquals("3", query("select count(distinct type) from el_system_messages"));
        assertEquals("Etc/UTC 7", query("select systemtimezone || ' ' || execlogdays from el_system_config"));
        // Address, port range and ORISERVER port are the EL_INST_ values given at install, joined
        // into one string so that one query checks them all.
        assertEquals("localhost 17920-17929 17911",
                query("select address || ' ' || portrangemin || '-' || portrangemax || ' ' || oriserverport from el_hosts where host = '" + HOST + "'"));
        // One row for each of the four directory variables: record, control, storage and offline.
        assertEquals("4", query("select count(*) from el_host_directories where host = '" + HOST + "'"));
        for (String dir : new String[] { "data", "control", "internal/nodes", "internal/offline" }) {
            assertTrue(dir, new File(home, dir).isDirectory());
        }
    }

    @Test
    public void updateOfHostPortAsksAgainBelow1024AndWritesOrder() throws Exception {
        // global parameters unchanged; host: address kept, port 80 refused, then 17930; the rest kept
        Result update = installationTool("n\ny\n\n80\n17930\n\n\n\n\n", false);
        assertEquals(update.output, 0, update.status);
        assertTrue(update.output, update.output.contains("The port must be between 1024 and 65535."));
        // The install set this port to 17910, so 17930 shows that the answer after the refused 80
        // was taken.
        assertEquals("17930", query("select portserverport from el_hosts where host = '" + HOST + "'"));
        // The change of the port server port is recorded as a host port reconfiguration order for
        // this host.
        assertEquals("RECONFIGURE_HOSTPORTS " + HOST + " PORTSERVER_PORT",
                query("select type || ' ' || parameter1 || ' ' || parameter2 from el_nm_orders"));
    }

    @Test
    public void inputEndingEarlyEndsWithItsMessage() throws Exception {
        // After this one answer stdin is closed, so the tool's next read hits end of input and it
        // exits with status 1.
        Result update = installationTool("y\n", false);
        assertEquals(update.output, 1, update.status);
        assertTrue(update.output, update.output.contains("Unable to read the answer: end of input"));
    }

    /**
     * Returns the first column of the first row as a string, failing when there is no row.
     */
    private static String query(String sql) throws Exception {
        try (Statement statement = db.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            assertTrue(sql, rows.next());
            return rows.getString(1);
        }
    }

    private static Result installationTool(String input, boolean variables) throws Exception {
        File output = new File(home, "output.txt");
        ProcessBuilder builder = new ProcessBuilder("bash", new File(ROOT, "bin/installation_tool").getPath())
                .redirectErrorStream(true).redirectOutput(output);
        Map<String, String> env = builder.environment();
        // Clears variables inherited from the shell running the test, so updates run with no
        // preset answers and the install runs only with the ones set here.
        env.keySet().removeIf(name -> name.startsWith("EL_INST_") || name.equals("RCFILE") || name.equals("DB_PRODUCT"));
        env.put("EVENTLINK_HOME", home.getPath());
        if (variables) {
            // Name and value pairs; the loop below prefixes each name with EL_INST_.
            String[] values = { "ACCEPT_VALUES", "y", "USE_PASSWD_ENCRYPTION", "y",
                "DB_NAME", INSTALL_DB, "DB_HOST", "localhost", "DB_PORT", "5432", "DB_USER", DB_USER,
                "DB_PASSWD", DB_PASSWORD, "DB_PASSWD_ENCRYPT", "",
                "NM_CONTINENT", "14", "NM_CITY", "33", "NM_MAX_DIAG_MESSAGES", "10000", "NM_MAX_DIAG_FILES", "5",
                "NM_NODE_ZERO_THRESHOLD", "0", "NM_EXEC_LOG_DAYS", "7", "NM_TRS_WARNING_THRESHOLD", "10",
                "NM_DONT_USE_AD", "y", "NM_HOST_ADDRESS", "localhost", "EL_NAME", HOST,
                "PORTSERVER_PORT", "17910", "PORTSERVER_RANGE_MIN", "17920", "PORTSERVER_RANGE_MAX", "17929",
                "ORISERVER_PORT", "17911",
                "NM_RECORD_DIR", home + "/data", "NM_RECORD_DIR_THRESHOLD", "500",
                "NM_CONTROL_DIR", home + "/control", "NM_CONTROL_DIR_THRESHOLD", "30",
                "NM_STORAGE_DIR", home + "/internal/nodes", "NM_STORAGE_DIR_THRESHOLD", "200",
                "NM_OFFLINE_DIR", home + "/internal/offline" };
            for (int i = 0; i < values.length; i += 2) {
                env.put("EL_INST_" + values[i], values[i + 1]);
            }
        }
        Process process = builder.start();
        // Closing stdin after the answers gives the tool end of input once they are used up.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes());
        }
        // destroyForcibly is harmless after an exit and stops a hung tool; because the assertion
        // comes before exitValue, the exit value is read only from a process that has ended.
        boolean ended = process.waitFor(120, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue("installation_tool did not end", ended);
        return new Result(process.exitValue(), new String(Files.readAllBytes(output.toPath())));
    }

    private static class Result {
        final int status;
        final String output;

        Result(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }
}
