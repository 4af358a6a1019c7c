/*
 * Runs the connection point export and import of tools.pl on two points the test inserts,
 * tools_cp_a and tools_cp_b, and compares rows before and after through rows. insertRows also
 * builds a stream with one version and nodes a and b, each with a ConnectionPoint parameter naming
 * one point, so exports by stream, version or node reach them. home, db, sql and tools come from
 * SystemToolsTest, whose createHome and removeHome bracket the class.
 */
package com.veldetia.eventlink.core.tools.tools;

import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.db;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.home;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.sql;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.tools;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldetia.eventlink.core.tools.tools.SystemToolsTest.Result;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * exportconnectionpoints and importconnectionpoints through tools.pl, with SystemToolsTest's
 * EVENTLINK_HOME on the test database: two connection points, each named by a parameter of one of
 * the two nodes of a stream version.
 */
public class ConnectionPointsTest {

    /**
     * Limits each statement to the two test points, so other connection points in the database
     * stay untouched.
     */
    private static final String POINTS = "connid in ('tools_cp_a', 'tools_cp_b')";

    @BeforeClass
    public static void createHome() throws Exception {
        SystemToolsTest.createHome();
    }

    @AfterClass
    public static void removeHome() throws Exception {
        SystemToolsTest.removeHome();
    }

    @Before
    public void insertRows() throws Exception {
        // Clears rows a failed earlier run may have left, before inserting.
        deleteRows();
        // Point a fills every column, one value spanning two lines through the E'' escape, while b
        // leaves all but its second column null. Parameter port holds an empty string and path
        // holds null, so the round trip must keep the two apart.
        sql("insert into el_conn_points values ('tools_cp_a', 'R', 't1', E'two\\nlines', 'input', '2024-05-01 10:20:30.123456', 'alice'),"
                + " ('tools_cp_b', 'S', null, null, null, null, null)",
            "insert into el_conn_param values ('tools_cp_a', 'host', 'h1'), ('tools_cp_a', 'port', ''), ('tools_cp_b', 'path', null)",
            "insert into el_streams (streamid, name, deleted) values (990601, 'tools_cp_stream', 0)",
            "insert into el_stream_versions (streamversionid, streamid, streamversion, defaulthost, modificationtime, deleted) values "
                    + "(990611, 990601, 1, 'localhost', localtimestamp, 0)",
            "insert into el_nodes (nodeversionid, streamversionid, nodeid, name, host, nodetype, nodeflags, scalability, modificationtime) values "
                    + "(990621, 990611, 990631, 'a', 'localhost', 'C               ', '', 'N', localtimestamp), "
                    + "(990622, 990611, 990632, 'b', 'localhost', '      D         ', '', 'N', localtimestamp)",
            "insert into el_node_params (nodeversionid, parameter, value, valuetype, modificationtime) values "
                    + "(990621, 'ConnectionPoint', 'tools_cp_a', 'S', localtimestamp), (990622, 'ConnectionPoint', 'tools_cp_b', 'S', localtimestamp)");
    }

    @After
    public void deleteRows() throws Exception {
        // Parameters go before their points, and node parameters, nodes and versions before the
        // stream.
        sql("delete from el_conn_param where " + POINTS,
            "delete from el_conn_points where " + POINTS,
            "delete from el_node_params where nodeversionid in (990621, 990622)",
            "delete from el_nodes where streamversionid = 990611",
            "delete from el_stream_versions where streamid = 990601",
            "delete from el_streams where streamid = 990601");
    }

    /**
     * Other connection points of the database are in the archive too: -i leaves them as they are.
     */
    @Test
    public void exportedConnectionPointsComeBackWithTheirParameters() throws Exception {
        String rows = rows();
        // -a exports every point in the database into the path given with -t.
        assertSuccess(tools(null, "-c", "exportconnectionpoints", "-a", "-t", path("all.el")));
        // Only the test points are deleted, so the import must recreate them, while -i leaves the
        // points already present as they are.
        sql("delete from el_conn_param where " + POINTS, "delete from el_conn_points where " + POINTS);
        assertSuccess(tools(null, "-c", "importconnectionpoints", "-i", path("all.el")));
        assertEquals(rows, rows());
    }

    @Test
    public void importOverExistingIdsChangesNothingWithoutReplace() throws Exception {
        String rows = rows();
        // -n and -v select the stream and its version, so the file holds the points its two nodes
        // name.
        assertSuccess(tools(null, "-c", "exportconnectionpoints", "-n", "tools_cp_stream", "-v", "1", "-t", path("stream")));
        // Now a differs from the file, and b is missing.
        sql("update el_conn_points set username = 'changed' where connid = 'tools_cp_a'",
            "delete from el_conn_param where connid = 'tools_cp_b'", "delete from el_conn_points where connid = 'tools_cp_b'");
        String changed = rows();
        Result result = tools(null, "-c", "importconnectionpoints", path("stream"));
        assertEquals(result.output, 1, result.status);
        // Without -r, a duplicate id makes the import fail with status 1 and list tools_cp_a. The
        // unchanged rows show that b was not added either.
        assertTrue(result.output, result.output.contains("Duplicated connection points:\ntools_cp_a\n"));
        assertEquals(changed, rows());
        // -r replaces a and adds b, restoring the rows taken at the start.
        assertSuccess(tools(null, "-c", "importconnectionpoints", "-r", path("stream")));
        assertEquals(rows, rows());
    }

    @Test
    public void nodeExportTakesTheConnectionPointItsParameterNames() throws Exception {
        // -p a limits the export to node a, so only tools_cp_a and its parameters go into
        // connection_points.xml inside the -t directory.
        assertSuccess(tools(null, "-c", "exportconnectionpoints", "-n", "tools_cp_stream", "-v", "1", "-p", "a", "-t", path("node")));
        String xml = new String(Files.readAllBytes(new File(home, "node/connection_points.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("connid=\"tools_cp_a\"") && xml.contains("<parameter name=\"host\" value=\"h1\"/>"));
        assertFalse(xml, xml.contains("tools_cp_b"));
    }

    @Test
    public void menuExportsAllToTheDirectoryAnsweredThroughThePipe() throws Exception {
        // Maintenance, Connection points, Export all, to a directory, its name, Enter, quit
        assertSuccess(tools("4\n6\n2\nn\n" + path("menu") + "\n\nq\n"));
        // The menu writes connection_points.xml into the directory it was given, holding both test
        // points.
        String xml = new String(Files.readAllBytes(new File(home, "menu/connection_points.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("connid=\"tools_cp_a\"") && xml.contains("connid=\"tools_cp_b\""));
    }

    private static String path(String name) {
        return new File(home, name).getPath();
    }

    private static void assertSuccess(Result result) {
        // Only the exit status is checked here, not the output text.
        assertEquals(result.output, 0, result.status);
    }

    /**
     * The test's connection points with their parameters, nulls as NULL.
     */
    private static String rows() throws Exception {
        // The left join gives one line per parameter, and ordering by connid, parameter and value
        // keeps the text stable. The nine columns are the seven of el_conn_points, then parameter
        // and value. Null prints as NULL and other values are quoted, so port's empty string reads
        // '' while path's null reads NULL.
        StringBuilder rows = new StringBuilder();
        try (Statement statement = db.createStatement(); ResultSet result = statement.executeQuery("select p.*, q.parameter, q.value"
                + " from el_conn_points p left join el_conn_param q on q.connid = p.connid where p." + POINTS + " order by 1, 8, 9")) {
            while (result.next()) {
                for (int i = 1; i <= 9; i++) {
                    rows.append(result.getString(i) == null ? "NULL" : "'" + result.getString(i) + "'").append(i < 9 ? "|" : "\n");
                }
            }
        }
        return rows.toString();
    }
}
