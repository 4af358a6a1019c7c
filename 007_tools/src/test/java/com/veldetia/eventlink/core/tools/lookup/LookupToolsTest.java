/*
 * Runs the lookup export and import commands of bin/tools.pl as a child process against a
 * temporary EVENTLINK_HOME, and checks the results in the database over a JDBC connection of its
 * own. createHome writes the configuration that both sides read. deleteRows clears the test's rows
 * before and after each test. Each test seeds rows through sql, exports with exported, empties the
 * database, imports with assertSucceeds, and compares a fingerprint from lookupRows or query with
 * the one taken before. tools runs one command at a time, waits for it, and hands back its exit
 * status and combined output.
 */
package com.veldetia.eventlink.core.tools.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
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
 * The lookup commands through bin/tools.pl, with the test database as both the EventLink and the
 * lookup database: an EVENTLINK_HOME of its own holds nodemanager.properties and the rc file, and
 * the tools write their files into it.
 */
public class LookupToolsTest {

    /**
     * Each setting can be given as a system property; without one, the project root is the parent
     * of the working directory and the database settings are the defaults written here.
     */
    private static final String ROOT = System.getProperty("el.project.root", new File("..").getAbsolutePath());
    private static final String DB_NAME = System.getProperty("el.db.name", "eventlink_test");
    private static final String DB_USER = System.getProperty("el.db.user", "root");
    private static final String DB_PASSWORD = System.getProperty("el.db.password", "");
    /**
     * The lookup data table that the data test creates and deleteRows drops; the parameter test
     * also names it as its screen's table.
     */
    private static final String TABLE = "lk_tools_test";

    private static File home;
    private static Connection db;

    @BeforeClass
    public static void createHome() throws Exception {
        // A fresh temporary directory for each class run, so exported never counts files left by
        // earlier runs; removeHome deletes it again.
        home = Files.createTempDirectory("el_lookup_home").toFile();
        File config = new File(home, "internal/manager/config");
        config.mkdirs();
        try (FileWriter out = new FileWriter(new File(config, "nodemanager.properties"))) {
            // Points nodemanager.properties at the same PostgreSQL database and credentials as the
            // JDBC connection below, so the tools see the rows the tests write.
            out.write("nm.dbvendor=postgresql\nnm.dbhost=localhost\nnm.dbport=5432\nnm.dbname=" + DB_NAME
                    + "\nnm.dbuser=" + DB_USER + "\nnm.dbpassword=" + DB_PASSWORD + "\nnm.dbtype=\nnm.host=localhost\n");
        }
        // the rc file wants a password; trust authentication takes any
        try (FileWriter out = new FileWriter(new File(home, "mds.rc"))) {
            // Two program sections: system_tools, set for direct database access, and
            // lookup_server, whose database is the test database too.
            out.write("program: system_tools\ndirect_database_access: true\nurl: http://localhost:1/none\nauthentication_key: none\n"
                    + "program: lookup_server\ndbvendor: postgresql\ndbhost: localhost\ndbport: 5432\ndbname: " + DB_NAME
                    + "\ndbtype: SID\ndbuser: " + DB_USER + "\ndbpass: " + (DB_PASSWORD.isEmpty() ? "none" : DB_PASSWORD) + "\n");
        }
        Files.copy(new File(ROOT, "eventlink_home/internal/messages").toPath(), new File(home, "internal/messages").toPath());
        // Opened only after the files exist; removeHome closes it.
        db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + DB_NAME, DB_USER, DB_PASSWORD);
    }

    @AfterClass
    public static void removeHome() throws Exception {
        db.close();
        // rm -rf also removes files the tools wrote, and waitFor lets the class end only after the
        // removal.
        new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
    }

    @Before
    @After
    public void deleteRows() throws Exception {
        // Runs before and after each test, so neither leftovers of a failed run nor this test's
        // rows reach the next test. The server's table links go before the server row. Drop table
        // if exists keeps this from failing when no table was created.
        sql("delete from lookup_companies where companyid = 'LKTEST'",
            "delete from lookupserver_tables where lookupserver_name = 'LKTEST_SRV'",
            "delete from lookup_servers where lookupserver_name = 'LKTEST_SRV'",
            "delete from lookuptable_register where lookuptable_name = 'LKTEST_TABLE'",
            "drop table if exists " + TABLE);
    }

    @Test
    public void parametersAndConfigurationComeBackAfterExportDeleteImport() throws Exception {
        // One company with a group, screen and field, plus one registered table with its type,
        // served by one lookup server: rows for both the parameter export and the configuration
        // export.
        sql("insert into lookup_companies values ('LKTEST', 'Company', 1, 'test company')",
            "insert into lookup_groups values ('LKTEST', 'G1', 'Group', 1, 'test group')",
            "insert into lookup_screens values ('LKTEST', 'G1', 'S1', 'Screen', '" + TABLE + "', 1, 'test screen')",
            "insert into lookup_fields values ('LKTEST', 'G1', 'S1', 'rate', 'Rate', 10, 12, 1, 'test field', 'NUMBER', null, 'Y', 'M')",
            "insert into lookuptable_register values ('LKTEST_TABLE', 'db', 0, 1, 0, '2024-01-02 03:04:05', 0, 'test table', 5)",
            "insert into lookuptable_type values ('LKTEST_TABLE', 'CODE', 1, 1, 0)",
            "insert into lookup_servers (lookupserver_name, ip_address, port_number) values ('LKTEST_SRV', '127.0.0.1', 7001)",
            "insert into lookupserver_tables values ('LKTEST_TABLE', 'LKTEST_SRV')");
        String rows = lookupRows();

        // Both files are written before any row is deleted, and each prefix is exported only once
        // per class run, so exported finds exactly one match.
        File params = exported("exportlookupparams", "lookup_parameter_conf_");
        File configuration = exported("exportlookupconfig", "lookup_server_table_conf_");
        // Empties the rows between export and import. lookupRows now gives "nullnull", because
        // each aggregate is null over no rows and Java string concatenation writes null as text.
        deleteRows();
        assertSucceeds("importlookupparams", params.getPath());
        assertSucceeds("importlookupconfig", configuration.getPath());
        // Equal fingerprints mean every field, screen, group, company, table, type and server
        // value came back.
        assertEquals(rows, lookupRows());
        // an import over the rows it holds replaces them, children included
        assertSucceeds("importlookupparams", params.getPath());
        assertSucceeds("importlookupconfig", configuration.getPath());
        assertEquals(rows, lookupRows());
        // The imports must leave no rows in gui_task_queue under this session id.
        assertEquals("0", query("select count(*) from gui_task_queue where sessionid = 'System_tools_Lookup_Table_action'"));
    }

    @Test
    public void dataComesBackAfterExportDropImport() throws Exception {
        // Two rows whose numeric(8,3) rates read back with three decimals, 1.5 as 1.500.
        sql("create table " + TABLE + " (code varchar(10) primary key, rate numeric(8,3))",
            "insert into " + TABLE + " values ('A', 1.5), ('B', 2.25)");

        // -t names the single table to export; the file name starts with lookup_data_ and the
        // table name.
        File data = exported("exportlookupdata", "lookup_data_" + TABLE + "_", "-t", TABLE);
        sql("drop table " + TABLE);
        // A bare name is enough because home is both the tool's working directory and
        // EVENTLINK_HOME, where the export was written.
        assertSucceeds("importlookupdata", data.getName());
        assertEquals("A 1.500,B 2.250", query("select string_agg(code || ' ' || rate, ',' order by code) from " + TABLE));

        // The table exists again, so a plain import exits with 1 and names the table.
        Result existing = tools("-c", "importlookupdata", data.getName());
        assertEquals(existing.output, 1, existing.status);
        assertTrue(existing.output, existing.output.contains("Table '" + TABLE + "' already exists."));
        sql("insert into " + TABLE + " values ('C', 3)");
        // With -r, the file's two rows replace the three the table now holds, so the count drops
        // from 3 to 2.
        assertSucceeds("importlookupdata", "-r", data.getName());
        assertEquals("2", query("select count(*) from " + TABLE));
        // an empty table is replaced without -r
        sql("delete from " + TABLE);
        assertSucceeds("importlookupdata", data.getName());
        assertEquals("2", query("select count(*) from " + TABLE));
    }

    @Test
    public void importOfMissingFileFails() throws Exception {
        // This file was never exported, so the import exits with 1 and the output carries message
        // code COMMON99009.
        Result result = tools("-c", "importlookupdata", "lookup_data_" + TABLE + "_20240101000000.dmp");
        assertEquals(result.output, 1, result.status);
        assertTrue(result.output, result.output.contains("COMMON99009"));
    }

    private static String lookupRows() throws Exception {
        // Joins field to screen, group and company, and register to type, server link and server.
        // Each side is aggregated to one string, and the two strings are concatenated into a
        // fingerprint of every column the round trip must restore.
        return query("select string_agg(f.title || f.type || s.tablename || g.title || c.description, ',') from lookup_fields f"
                + " join lookup_screens s using (companyid, groupid, screenid) join lookup_groups g using (companyid, groupid)"
                + " join lookup_companies c using (companyid) where companyid = 'LKTEST'")
                + query("select string_agg(r.source || r.updated || r.description || t.column_name || v.ip_address || v.port_number, ',')"
                + " from lookuptable_register r join lookuptable_type t using (lookuptable_name) join lookupserver_tables st"
                + " using (lookuptable_name) join lookup_servers v using (lookupserver_name) where lookuptable_name = 'LKTEST_TABLE'");
    }

    /** Runs an export command and returns the one file it wrote whose name starts with prefix. */
    private static File exported(String command, final String prefix, String... args) throws Exception {
        // "-c command" goes first, then the command's own options.
        List<String> arguments = new ArrayList<String>(Arrays.asList("-c", command));
        arguments.addAll(Arrays.asList(args));
        Result result = tools(arguments.toArray(new String[0]));
        assertEquals(result.output, 0, result.status);
        // Matches by prefix because the tool sets the rest of the name; there must be exactly one
        // match, and the output must name it.
        File[] files = home.listFiles((dir, name) -> name.startsWith(prefix));
        assertEquals(result.output, 1, files.length);
        assertTrue(result.output, result.output.contains(files[0].getName()));
        return files[0];
    }

    private static void assertSucceeds(String command, String... args) throws Exception {
        List<String> arguments = new ArrayList<String>(Arrays.asList("-c", command));
        arguments.addAll(Arrays.asList(args));
        Result result = tools(arguments.toArray(new String[0]));
        assertEquals(result.output, 0, result.status);
    }

    private static String query(String sql) throws Exception {
        // Reads column one of the first row only; every query passed here is an aggregate, which
        // returns one row.
        try (Statement statement = db.createStatement(); ResultSet result = statement.executeQuery(sql)) {
            result.next();
            return result.getString(1);
        }
    }

    private static void sql(String... statements) throws Exception {
        // Statements run in order on one Statement. Under JDBC's default auto-commit, each commits
        // on its own, so a failure stops the list and leaves the earlier ones applied.
        try (Statement statement = db.createStatement()) {
            for (String sql : statements) {
                statement.executeUpdate(sql);
            }
        }
    }

    private static Result tools(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("bash", new File(ROOT, "bin/tools.pl").getPath()));
        command.addAll(Arrays.asList(args));
        File output = new File(home, "output.txt");
        // stderr merges into stdout, which goes to home/output.txt; each call overwrites the file,
        // and it is read back once the process ends.
        ProcessBuilder builder = new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(output);
        // EVENTLINK_HOME and RCFILE point the tool at the files createHome wrote.
        builder.environment().put("EVENTLINK_HOME", home.getPath());
        builder.environment().put("RCFILE", new File(home, "mds.rc").getPath());
        Process process = builder.start();
        // Closing stdin gives any prompt end of input instead of a wait until the timeout.
        process.getOutputStream().close();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // Kills the process if it is still running after 60 seconds; the assertion then fails the
        // test before exitValue is read.
        process.destroyForcibly();
        assertTrue("tools.pl did not end", ended);
        return new Result(process.exitValue(), new String(Files.readAllBytes(output.toPath())));
    }

    /**
     * Exit status and combined stdout and stderr text of one tools run.
     */
    private static class Result {
        final int status;
        final String output;

        Result(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }
}
