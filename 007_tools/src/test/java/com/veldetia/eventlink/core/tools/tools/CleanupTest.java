/*
 * Tests the cleanup commands of tools.pl by inserting rows dated 60 days and one day back, running
 * a command with a 30-day limit, and checking which rows are left. It borrows home, db, sql and
 * tools from SystemToolsTest, whose createHome and removeHome bracket the class. Test rows use ids
 * 990100 to 990199 or names starting with cleanuptest, so deleteRows after each test touches only
 * them. Backups go to directories under home, so removeHome clears them too. The unused-package
 * test calls the CleanupService from DbServiceFactory directly, over a DB pool it opens itself.
 */
package com.veldetia.eventlink.core.tools.tools;

import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.db;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.sql;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.tools;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.tools.common.CleanupService;
import com.veldetia.eventlink.core.tools.common.DbServiceFactory;
import com.veldetia.eventlink.core.tools.tools.SystemToolsTest.Result;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cleanups through tools.pl on rows the tests insert 60 days and one day old, with
 * SystemToolsTest's EVENTLINK_HOME on the test database; the unused-package cleanup through the
 * CleanupService that DbServiceFactory hands the menu.
 */
public class CleanupTest {

    /**
     * SQL expressions rather than values: the database evaluates them at insert time against its
     * own clock. With -d 30, a row stamped OLD is 60 days back and past the limit, while a NEW row
     * at one day back is within it.
     */
    private static final String OLD = "localtimestamp - interval '60 days'";
    private static final String NEW = "localtimestamp - interval '1 day'";

    @BeforeClass
    public static void createHome() throws Exception {
        SystemToolsTest.createHome();
    }

    @AfterClass
    public static void removeHome() throws Exception {
        SystemToolsTest.removeHome();
    }

    @After
    public void deleteRows() throws Exception {
        // Children go before parents: phases and host orders before orders. Host orders and orders
        // are also matched by streamid, because the DELETE_STREAM order that cleanupdeletedstreams
        // writes gets an id the test does not choose.
        sql("delete from el_nm_order_phases where orderid between 990100 and 990199",
            "delete from el_nm_host_orders where orderid between 990100 and 990199 or orderid in (select orderid from el_nm_orders where streamid between 990100 and 990199)",
            "delete from el_nm_orders where orderid between 990100 and 990199 or streamid between 990100 and 990199",
            "delete from el_event_messages where eventid between 990100 and 990199",
            "delete from el_events where eventid between 990100 and 990199",
            "delete from el_reporting_counters where nodeid = 990100",
            "delete from el_reporting_input_details where inputid like 'cleanuptest%'",
            "delete from el_reporting_output_details where outputid like 'cleanuptest%'",
            "delete from el_reporting_inout_mapping where inputid like 'cleanuptest%'",
            "delete from el_node_schedule_statistics where nodeid = 990100",
            "delete from el_audit_custom_counters where auditid between 990100 and 990199",
            "delete from el_audit_counters where auditid between 990100 and 990199",
            "delete from el_audit_input_details where inputid like 'cleanuptest%'",
            "delete from el_audit_output_details where outputid like 'cleanuptest%'",
            "delete from el_node_params where nodeversionid between 990100 and 990199",
            "delete from el_nodes where nodeversionid between 990100 and 990199",
            "delete from el_libs_in_nodes where nodeversionid between 990100 and 990199",
            "delete from el_stream_log where streamid between 990100 and 990199",
            "delete from el_stream_versions where streamid between 990100 and 990199",
            "delete from el_streams where streamid between 990100 and 990199",
            "delete from el_libraries where libversionid between 990100 and 990199",
            "delete from el_library_params where libversionid between 990100 and 990199",
            "delete from el_applications where appversionid between 990100 and 990199",
            "delete from el_configurations where cfgversionid between 990100 and 990199",
            "delete from el_configuration_links where cfgversionid between 990100 and 990199");
    }

    @Test
    public void cleanupordersSparesNewAndPendingOrders() throws Exception {
        // 990101 is old, and both its hosts are done (COMPLETED, IGNORED). 990102 is old, but h2
        // is still EXECUTING. 990103 is one day old. Each order has one phase row.
        sql("insert into el_nm_orders (orderid, ordergivenat, type) values (990101, " + OLD + ", 'START_STREAM'), (990102, " + OLD
                + ", 'STOP_STREAM'), (990103, " + NEW + ", 'START_STREAM')",
            "insert into el_nm_host_orders (orderid, host, status) values (990101, 'h1', 'COMPLETED'), (990101, 'h2', 'IGNORED'),"
                + " (990102, 'h1', 'COMPLETED'), (990102, 'h2', 'EXECUTING'), (990103, 'h1', 'COMPLETED')",
            "insert into el_nm_order_phases (orderid, host, phaseid) values (990101, 'h1', 1), (990102, 'h1', 1), (990103, 'h1', 1)");
        assertSuccess(tools(null, "-c", "cleanuporders", "-d", "30"));
        // distinct folds the two host rows of 990102 into one, so each of the three tables must
        // show exactly 990102 and 990103. Only the old order whose hosts had all finished went,
        // with its host and phase rows.
        assertRows("select orderid from el_nm_orders where orderid between 990100 and 990199"
                + " union all select distinct orderid from el_nm_host_orders where orderid between 990100 and 990199"
                + " union all select orderid from el_nm_order_phases where orderid between 990100 and 990199", "990102", "990103",
            "990102", "990103", "990102", "990103");
    }

    @Test
    public void cleanupeventsBacksUpAndDeletesOldEvents() throws Exception {
        // The doubled quote stores the text it's old; the backup must write it doubled again to
        // stay valid SQL.
        sql("insert into el_events (eventid, eventtimesystem, key, message) values (990101, " + OLD + ", 'K1', 'it''s old'), (990102, "
                + NEW + ", 'K2', 'new')",
            "insert into el_event_messages (messageid, eventid, message) values (990101, 990101, 'old'), (990102, 990102, 'new')");
        // Created inside home, so removeHome removes it with everything else.
        File dir = Files.createTempDirectory(SystemToolsTest.home.toPath(), "backup").toFile();
        // -b asks for a backup, and -f names the directory it goes to.
        assertSuccess(tools(null, "-c", "cleanupevents", "-d", "30", "-b", "-f", dir.getPath()));
        assertRows("select eventid from el_events where eventid between 990100 and 990199"
                + " union all select messageid from el_event_messages where eventid between 990100 and 990199", "990102", "990102");
        // Expects one events_backup_ file with insert statements for both tables, the quote still
        // doubled, and nothing of the kept event 990102.
        String backup = backup(dir, "events_backup_");
        assertTrue(backup, backup.contains("insert into el_events (") && backup.contains("'it''s old'")
                && backup.contains("insert into el_event_messages ("));
        assertFalse(backup, backup.contains("990102"));
    }

    @Test
    public void cleanupauditDeletesOldReportingDataInBatches() throws Exception {
        // Old and new rows in each reporting table. The inout mapping rows have no time of their
        // own; they differ only by the old or new ids they link.
        sql("insert into el_reporting_counters (nodeid, outrejectedstore, auditslotsystem) values (990100, 'a', " + OLD + "), (990100, 'b', "
                + OLD + "), (990100, 'c', " + NEW + ")",
            "insert into el_reporting_input_details (inputid, collectionend) values ('cleanuptest_old', " + OLD + "), ('cleanuptest_new', " + NEW + ")",
            "insert into el_reporting_output_details (outputid, distributionend) values ('cleanuptest_old', " + OLD + "), ('cleanuptest_new', " + NEW + ")",
            "insert into el_reporting_inout_mapping (inputid, outputid) values ('cleanuptest_old', 'cleanuptest_old'), ('cleanuptest_new', 'cleanuptest_new')",
            "insert into el_node_schedule_statistics (nodeid, scheduleid, requestedstartsystem) values (990100, 'old', " + OLD + "), (990100, 'new', " + NEW + ")");
        File dir = Files.createTempDirectory(SystemToolsTest.home.toPath(), "backup").toFile();
        // -t 1 sets the transaction size to one row, so each deletion batch holds a single row.
        assertSuccess(tools(null, "-c", "cleanupaudit", "-d", "30", "-t", "1", "-b", "-f", dir.getPath()));
        // The survivors are the single new row of each table: c, three cleanuptest_new ids, and
        // schedule new. The old mapping row went with its old input and output.
        assertRows("select outrejectedstore from el_reporting_counters where nodeid = 990100"
                + " union all select inputid from el_reporting_input_details where inputid like 'cleanuptest%'"
                + " union all select outputid from el_reporting_output_details where outputid like 'cleanuptest%'"
                + " union all select inputid from el_reporting_inout_mapping where inputid like 'cleanuptest%'"
                + " union all select scheduleid from el_node_schedule_statistics where nodeid = 990100",
            "c", "cleanuptest_new", "cleanuptest_new", "cleanuptest_new", "new");
        String backup = backup(dir, "reporting_backup_");
        // The backup opens with a comment line and a BEGINDATA line. Each data line starts with a
        // number the test pairs with its table: 1 with el_reporting_counters, 5 with
        // el_reporting_inout_mapping, 6 with el_node_schedule_statistics.
        assertTrue(backup, backup.startsWith("-- The head of the reporting data backup") && backup.contains("BEGINDATA\n") && backup.contains("\n1,990100,a,")
                && backup.contains("\n5,cleanuptest_old,cleanuptest_old\n") && backup.contains("\n6,990100,old,"));
        assertFalse(backup, backup.contains("cleanuptest_new"));
    }

    @Test
    public void cleanupauditWithoutTransactionSizeTakesTheDefault() throws Exception {
        sql("insert into el_reporting_counters (nodeid, outrejectedstore, auditslotsystem) values (990100, 'a', " + OLD + "), (990100, 'c', "
                + NEW + ")");
        // Without -t or -b, the command must still succeed and delete the old row.
        assertSuccess(tools(null, "-c", "cleanupaudit", "-d", "30"));
        assertRows("select outrejectedstore from el_reporting_counters where nodeid = 990100", "c");
    }

    @Test
    public void cleanupauditoldDeletesOldAuditAndCountsRows() throws Exception {
        // The old rows are auditid 990101 and the cleanuptest_old input and output. The custom
        // counters carry no time and follow the audit id they belong to.
        sql("insert into el_audit_counters (auditid, auditslotsystem) values (990101, " + OLD + "), (990102, " + NEW + ")",
            "insert into el_audit_custom_counters (auditid, auditkey, value) values (990101, 'k', 1), (990102, 'k', 2)",
            "insert into el_audit_input_details (inputid, collectionend) values ('cleanuptest_old', " + OLD + "), ('cleanuptest_new', " + NEW + ")",
            "insert into el_audit_output_details (outputid, distributionend) values ('cleanuptest_old', " + OLD + "), ('cleanuptest_new', " + NEW + ")");
        // Not created beforehand: the final assertion needs the tool to create it, holding one
        // backup file.
        File dir = new File(SystemToolsTest.home, "oldaudit");
        Result result = tools(null, "-c", "cleanupauditold", "-d", "30", "-b", "-f", dir.getPath());
        assertSuccess(result);
        // 4 counts the old rows of the four tables: counter 990101, its custom counter, and the
        // old input and output details.
        assertTrue(result.output, result.output.contains("Cleanup successfully completed. 4 lines deleted."));
        assertRows("select auditid::text from el_audit_counters where auditid between 990100 and 990199"
                + " union all select auditid::text from el_audit_custom_counters where auditid between 990100 and 990199"
                + " union all select inputid from el_audit_input_details where inputid like 'cleanuptest%'"
                + " union all select outputid from el_audit_output_details where outputid like 'cleanuptest%'",
            "990102", "990102", "cleanuptest_new", "cleanuptest_new");
        // Exactly one gzipped SQL file, whose name starts with old_audit_backup_.
        assertTrue(Arrays.toString(dir.list()), dir.list().length == 1 && dir.list()[0].matches("old_audit_backup_.*\\.sql\\.gz"));
    }

    @Test
    public void cleanupdeletedstreamsOrdersDirectoriesDeletedThenRemovesRows() throws Exception {
        // Stream 990101 is marked deleted as a whole. Stream 990102 stays, but its version 990121
        // is marked deleted while 990122 is live. Each version has one node whose nodeversionid
        // equals the version id, so both halves of versionRows list the same numbers.
        sql("insert into el_streams (streamid, name, deleted) values (990101, 'cleanuptest_gone', 1), (990102, 'cleanuptest_kept', 0)",
            "insert into el_stream_versions (streamversionid, streamid, streamversion, deleted) values (990111, 990101, 1, 0),"
                + " (990121, 990102, 1, 1), (990122, 990102, 2, 0)",
            "insert into el_stream_log (streamid, currentstreamversionid) values (990101, 990111), (990102, 990122)",
            "insert into el_nodes (nodeversionid, nodeid, streamversionid) values (990111, 990111, 990111), (990121, 990121, 990121), (990122, 990122, 990122)",
            "insert into el_node_params (nodeversionid, parameter) values (990111, 'p'), (990121, 'p'), (990122, 'p')");
        Result result = tools(null, "-c", "cleanupdeletedstreams");
        assertSuccess(result);
        // The output lists each stream name with a count of 1, one deleted version each.
        assertTrue(result.output, result.output.matches("(?s).*cleanuptest_gone +1 .*cleanuptest_kept +1 .*"));
        String versionRows = "select streamversionid from el_stream_versions where streamid between 990100 and 990199"
                + " union all select nodeversionid from el_node_params where nodeversionid between 990100 and 990199";
        // After the first run, the kept stream's deleted version 990121 is gone with its node
        // parameters, while the deleted stream's version 990111 is still there.
        assertRows(versionRows, "990111", "990122", "990111", "990122");
        // For the deleted stream, the run wrote a DELETE_STREAM order naming the version and the
        // stream name instead.
        assertRows("select type || ' ' || streamversionid || ' ' || info1 from el_nm_orders where streamid = 990101",
            "DELETE_STREAM 990111 cleanuptest_gone");

        // the order still waits for the Node Manager: nothing changes
        assertSuccess(tools(null, "-c", "cleanupdeletedstreams"));
        assertRows(versionRows, "990111", "990122", "990111", "990122");

        // A COMPLETED host row for that order lets the next run finish the job. Version 990111,
        // its parameters, the stream row and its stream log row go, leaving only stream 990102 and
        // version 990122.
        sql("insert into el_nm_host_orders (orderid, host, status) select orderid, 'h1', 'COMPLETED' from el_nm_orders where streamid = 990101");
        assertSuccess(tools(null, "-c", "cleanupdeletedstreams"));
        assertRows(versionRows, "990122", "990122");
        assertRows("select streamid from el_streams where streamid between 990100 and 990199"
                + " union all select streamid from el_stream_log where streamid between 990100 and 990199", "990102", "990102");
    }

    @Test
    public void cleanupServiceListsAndDeletesUnusedPackages() throws Exception {
        // Library 990101 is linked to node 990101 in el_libs_in_nodes, 990103 is linked through
        // el_work_libs_in_nodes, and 990102 has no link. The application and the configuration
        // with its link row have no user.
        sql("insert into el_libraries (libversionid, libname, libversionmajor, libversionminor, libversiondefect) values"
                + " (990101, 'cleanuptest_used', 1, 0, 0), (990102, 'cleanuptest_unused', 2, 0, 0), (990103, 'cleanuptest_work', 1, 0, 0)",
            "insert into el_library_params (libversionid, parameter) values (990101, 'p'), (990102, 'p')",
            "insert into el_applications (appversionid, appname) values (990101, 'cleanuptest_app')",
            "insert into el_configurations (cfgversionid, cfgname) values (990101, 'cleanuptest_cfg')",
            "insert into el_configuration_links (cfgversionid, linkname) values (990101, 'out')",
            "insert into el_nodes (nodeversionid, nodeid) values (990101, 990101)",
            "insert into el_libs_in_nodes (nodeversionid, libversionid) values (990101, 990101)",
            "insert into el_work_libs_in_nodes (nodeversionid, libversionid) values (990102, 990103)");
        try {
            // The DB pool is built on the test database and initialised before DbServiceFactory
            // hands out the CleanupService; it is closed only after the delete.
            DB pool = new DB("postgresql", SystemToolsTest.DB_NAME, SystemToolsTest.DB_USER, SystemToolsTest.DB_PASSWORD, "localhost", 5432);
            pool.init();
            CleanupService cleanup = new DbServiceFactory().getCleanupService();
            List<String> libs = new ArrayList<String>();
            List<String> apps = new ArrayList<String>();
            List<String> cfgs = new ArrayList<String>();
            // listUnusedPackages fills the three lists with ids and returns true. Of the
            // libraries, only the unlinked 990102 may be listed; application and configuration
            // 990101 must be listed too.
            assertTrue(cleanup.listUnusedPackages(libs, apps, cfgs));
            assertTrue(libs.toString(), libs.contains("990102") && !libs.contains("990101") && !libs.contains("990103"));
            assertTrue(apps.contains("990101") && cfgs.contains("990101"));

            // 990101 is passed as a library as well, even though a node links it.
            cleanup.deleteUnusedPackages(Arrays.asList("990101", "990102"), Arrays.asList("990101"), Arrays.asList("990101"));
            pool.close();
        } finally {
            // deleteRows does not cover el_work_libs_in_nodes, so its row is removed here, even
            // when an assertion fails.
            sql("delete from el_work_libs_in_nodes where nodeversionid = 990102");
        }
        // Sorted, the rows left are 990101, 990101, 990103. Library 990101 and its parameter stay,
        // and 990103 was never passed. 990102 with its parameter, the application, the
        // configuration and its link are gone.
        assertRows("select libversionid from el_libraries where libversionid between 990100 and 990199"
                + " union all select libversionid from el_library_params where libversionid between 990100 and 990199"
                + " union all select appversionid from el_applications where appversionid = 990101"
                + " union all select cfgversionid from el_configurations where cfgversionid = 990101"
                + " union all select cfgversionid from el_configuration_links where cfgversionid = 990101", "990101", "990103", "990101");
    }

    /**
     * Every cleanup must exit with 0 and print the success line.
     */
    private static void assertSuccess(Result result) {
        assertEquals(result.output, 0, result.status);
        assertTrue(result.output, result.output.contains("Command successfully executed"));
    }

    /**
     * Query row order does not matter, because both the rows and the expected values are sorted
     * before comparing; expected is sorted in place. Values are compared as getString text, so
     * numeric ids match strings such as "990102".
     */
    private static void assertRows(String query, String... expected) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Statement statement = db.createStatement(); ResultSet result = statement.executeQuery(query)) {
            while (result.next()) {
                rows.add(result.getString(1));
            }
        }
        Collections.sort(rows);
        Arrays.sort(expected);
        assertArrayEquals(rows.toString(), expected, rows.toArray());
    }

    private static String backup(File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        // Each backup test makes its own directory, so exactly one file must be there, and its
        // name must start with prefix.
        assertTrue(Arrays.toString(files), files.length == 1 && files[0].getName().startsWith(prefix));
        return new String(Files.readAllBytes(files[0].toPath()));
    }
}
