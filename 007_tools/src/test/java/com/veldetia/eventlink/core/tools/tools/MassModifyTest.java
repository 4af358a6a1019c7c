/*
 * Tests the massmodify command of tools.pl and the check-in refusals of the stream versions
 * service against a fixture that is imported fresh for each test. Before each test the fixture's
 * rows are deleted and a host is inserted. Two configuration versions, two library versions and
 * one stream are then written as package XML under the shared EVENTLINK_HOME and imported in that
 * order. After each test the same rows are deleted again. The tests run tools.pl or the service
 * and check the stream's versions with SQL on the JDBC connection of SystemToolsTest, whose static
 * setup and teardown this class calls.
 */
package com.veldetia.eventlink.core.tools.tools;

import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.home;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.query;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.sql;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.tools;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.tools.common.DbServiceFactory;
import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamResponseDto;
import com.veldetia.eventlink.core.tools.services.StreamVersionsService;
import com.veldetia.eventlink.core.tools.tools.SystemToolsTest.Result;
import com.veldetia.eventlink.id.CfgVersionId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mass modify in direct database mode, with SystemToolsTest's EVENTLINK_HOME on the test database:
 * a stream whose node uses configuration 1.0.0, both configuration versions imported through
 * tools.pl; the check-in refusals through the StreamVersionsService of DbServiceFactory.
 */
public class MassModifyTest {

    private static final String CFG = "massmodifytest_cfg";
    private static final String STREAM = "massmodifytest_stream";
    private static final String HOST = "massmodifytest_host";
    private static final String LIB = "massmodifytest_lib";
    /**
     * Subqueries that select the fixture's row ids by name. Each deeper one nests the one before,
     * so NODES finds rows only while the stream, its versions and its nodes still exist.
     */
    private static final String CFGS = "(select cfgversionid from el_configurations where cfgname = '" + CFG + "')";
    private static final String LIBS = "(select libversionid from el_libraries where libname = '" + LIB + "')";
    private static final String STREAMS = "(select streamid from el_streams where name = '" + STREAM + "')";
    private static final String VERSIONS = "(select streamversionid from el_stream_versions where streamid in " + STREAMS + ")";
    private static final String NODES = "(select nodeversionid from el_nodes where streamversionid in " + VERSIONS + ")";
    /**
     * The value type and attribute XML shared by every parameter in the written packages: any
     * value, and not mandatory, installation specific, environment or hidden.
     */
    private static final String PARAM_TYPE = "<value_type><any/></value_type><attributes><mandatory>false</mandatory>"
            + "<installation_specific>false</installation_specific><environment>false</environment><hidden>false</hidden></attributes>";

    @BeforeClass
    public static void createHome() throws Exception {
        // Shares SystemToolsTest's home directory and connection, which the static sql, query and
        // tools helpers depend on.
        SystemToolsTest.createHome();
    }

    @AfterClass
    public static void removeHome() throws Exception {
        SystemToolsTest.removeHome();
    }

    /**
     * Configuration 1.0.0 with the parameters p and q and the output link out, 1.0.1 with other
     * defaults and a second link; library 1.0.0 and 1.0.1 with the parameter l; the stream's node
     * n1 uses configuration and library 1.0.0 with p = 1 and q = own.
     */
    @Before
    public void importPackages() throws Exception {
        // Clears rows left by an interrupted earlier run, so the imports below do not meet
        // versions that are already installed, which import refuses without -r.
        deleteRows();
        // Inserted because the stream XML names this host as both default host and node host.
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')");
        // Configuration 1.0.0 has only the link out, and 1.0.1 adds out2; the first test checks
        // that out2 appears in the new version.
        writeConfiguration("cfg100", 0, "<link>out</link>");
        writeConfiguration("cfg101", 1, "<link>out</link><link>out2</link>");
        // The defect number doubles as the value of l, so library 1.0.0 has l = 0 and 1.0.1 has l
        // = 1.
        for (int defect = 0; defect < 2; defect++) {
            write("lib10" + defect + "/lib.xml", "<library elversion=\"6.1\"><name>" + LIB + "</name><version major=\"1\" minor=\"0\" defect=\""
                    + defect + "\"/><parameters><parameter name=\"l\"><value>" + defect + "</value>" + PARAM_TYPE + "</parameter></parameters></library>");
        }
        write("stream/stream.xml", "<stream elversion=\"6.1\"><name>" + STREAM + "</name><default_host>" + HOST + "</default_host>"
                + "<nodes><node name=\"n1\"><host>" + HOST + "</host><type><collector>true</collector><intermediate>false</intermediate>"
                + "<decoder>false</decoder><businesslogic>false</businesslogic><blt>false</blt><encoder>false</encoder>"
                + "<distributor>false</distributor><standalone>false</standalone></type><attributes/>"
                + "<configuration name=\"" + CFG + "\" major=\"1\" minor=\"0\" defect=\"0\"/><libraries><library name=\"" + LIB
                + "\" major=\"1\" minor=\"0\" defect=\"0\"/></libraries><parameters>"
                + "<parameter name=\"p\"><value>1</value>" + PARAM_TYPE + "</parameter><parameter name=\"q\"><value>own</value>"
                + PARAM_TYPE + "</parameter></parameters><links><link name=\"out\" copy_number=\"0\" writing_node_name=\"n1\">"
                + "<direction>O</direction><remove_link>false</remove_link><type>F</type></link></links></node></nodes></stream>");
        // The configuration and library packages are imported before the stream whose node refers
        // to their 1.0.0 versions. Each path is made absolute from home.
        for (String dir : new String[] { "cfg100", "cfg101", "lib100", "lib101", "stream" }) {
            Result result = tools(null, "-c", "import", new File(home, dir).getPath());
            // The tool's output is the assertion message, so a failed import shows its reason.
            assertEquals(result.output, 0, result.status);
        }
    }

    @After
    public void deleteRows() throws Exception {
        // Deletes children before parents because each subquery resolves through the stream,
        // configuration or library rows; deleting a parent first would leave its children
        // unmatched and in place. When no fixture exists, every statement deletes nothing.
        sql("delete from el_node_params where nodeversionid in " + NODES,
            "delete from el_node_links where nodeversionid in " + NODES,
            "delete from el_libs_in_nodes where nodeversionid in " + NODES,
            "delete from el_node_settings where streamid in " + STREAMS,
            "delete from el_nodes where streamversionid in " + VERSIONS,
            "delete from el_stream_log where streamid in " + STREAMS,
            "delete from el_stream_versions where streamid in " + STREAMS,
            "delete from el_streams where streamid in " + STREAMS,
            "delete from el_configuration_params where cfgversionid in " + CFGS,
            "delete from el_configuration_links where cfgversionid in " + CFGS,
            "delete from el_configurations where cfgname = '" + CFG + "'",
            "delete from el_library_params where libversionid in " + LIBS,
            "delete from el_libraries where libname = '" + LIB + "'",
            "delete from el_hosts where host = '" + HOST + "'");
    }

    @Test
    public void massmodifyChecksInVersionsWithNewPackagesAndGivenValue() throws Exception {
        // Moves nodes on configuration 1.0.0 to 1.0.1 with p forced to 5, and -f skips the
        // confirmation prompt; this checks in version 2.
        Result result = tools(null, "-c", "massmodify", CFG + "-1.0.1", "-targetPackageVersion", "1.0.0", "-streamName", STREAM,
                "-params", "p=5", "-f");
        assertEquals(result.output, 0, result.status);
        // Moves the library to 1.0.1 starting from version 2, which checks in version 3.
        result = tools(null, "-c", "massmodify", LIB + "-1.0.1", "-streamName", STREAM, "-streamVersion", "2", "-f");
        assertEquals(result.output, 0, result.status);
        // Version 2 keeps q = own from the node rather than 1.0.1's default q1, and takes p = 5
        // from -params. It also gains link out2 with removelink 1, while out keeps 0. Ordering
        // string_agg by name makes the text stable: " p=5 q=own" and " out:0 out2:1".
        assertEquals("1.0.1 p=5 q=own out:0 out2:1", query(nodeOfVersion(2, "c.cfgversionmajor || '.' || c.cfgversionminor || '.' || c.cfgversiondefect"
                + " || (select string_agg(' ' || parameter || '=' || value, '' order by parameter) from el_node_params p where p.nodeversionid = n.nodeversionid)"
                + " || (select string_agg(' ' || linkname || ':' || removelink, '' order by linkname) from el_node_links l where l.nodeversionid = n.nodeversionid)")));
        // Version 3 still has configuration 1.0.1 and now has library defect 1, so the library
        // change kept the configuration change.
        assertEquals("1.0.1 1.0.1", query(nodeOfVersion(3, "c.cfgversionmajor || '.' || c.cfgversionminor || '.' || c.cfgversiondefect || ' 1.0.'"
                + " || (select b.libversiondefect from el_libs_in_nodes i, el_libraries b where i.libversionid = b.libversionid and i.nodeversionid = n.nodeversionid)")));
        result = tools(null, "-c", "browsestreams");
        // browsestreams shows versions 1-3: the imported version plus the two check-ins.
        assertTrue(result.output, result.output.matches("(?s).*" + STREAM + " +1-3 .*"));
    }

    @Test
    public void unknownParameterOrStreamIsRefusedBeforeAnythingIsWritten() throws Exception {
        // nosuch is not a parameter of configuration 1.0.1, which has only p and q.
        Result result = tools(null, "-c", "massmodify", CFG + "-1.0.1", "-streamName", STREAM, "-params", "nosuch=5", "-f");
        assertEquals(result.output, 1, result.status);
        assertTrue(result.output, result.output.contains("Parameter [nosuch] does not exist in package[" + CFG + "-1.0.1]"));
        result = tools(null, "-c", "massmodify", CFG + "-1.0.1", "-streamName", "massmodifytest_nosuch", "-f");
        assertEquals(result.output, 1, result.status);
        assertTrue(result.output, result.output.contains("Stream name [massmodifytest_nosuch] not found in database!"));
        // Only the imported version 1 exists, so neither refused run checked in a version.
        assertEquals("1", query("select count(*) from el_stream_versions where streamid in " + STREAMS));
    }

    @Test
    public void endOfInputAtThePromptEndsTheRunWithoutChanges() throws Exception {
        // Empty input closes the tool's stdin at once, so without -f the confirmation prompt reads
        // end of input and the run exits with 1.
        Result result = tools("", "-c", "massmodify", CFG + "-1.0.1", "-streamName", STREAM);
        assertEquals(result.output, 1, result.status);
        assertEquals("1", query("select count(*) from el_stream_versions where streamid in " + STREAMS));
    }

    @Test
    public void checkInOfMissingConfigurationOrBaseVersionWritesNothing() throws Exception {
        // The DB pool is opened on the test database before the service is created, and it is
        // closed in finally even when an assertion fails.
        DB pool = new DB("postgresql", SystemToolsTest.DB_NAME, SystemToolsTest.DB_USER, SystemToolsTest.DB_PASSWORD, "localhost", 5432);
        pool.init();
        try {
            StreamVersionsService service = new DbServiceFactory().getStreamVersionService();
            // query(STREAMS) returns the stream id as text. The first listed version is the
            // imported version 1, the only one this test has.
            StreamVersionId version = service.getStreamVersions(new StreamId(Long.valueOf(query(STREAMS)))).get(0).getStreamVersionId();
            StreamDetailDto detail = service.getStreamDetail(version);
            WorkStreamDto workStream = new WorkStreamDto();
            workStream.setBasedOnVersion(version);
            workStream.setNodes(detail.getNodes());
            // Node n1 keeps the copied detail of version 1 except its configuration id, which no
            // row of the fixture has.
            workStream.getNodes().get(0).setConfigVersionId(new CfgVersionId(990199L));
            WorkStreamResponseDto response = service.checkInWorkstream(workStream);
            assertEquals("STREAM_VALIDATION_FAILED", response.getCode());
            assertEquals(1, response.getErrors().size());
            // Exactly one error is expected, and it names the node whose configuration was
            // replaced.
            assertEquals("CFG_IS_MISSING n1", response.getErrors().get(0).getErrorCode() + " " + response.getErrors().get(0).getNodeName());
            // The missing configuration stays and the base now points at a version id no row has,
            // so the response reports the missing base stream.
            workStream.setBasedOnVersion(new StreamVersionId(990199L));
            assertEquals("BASE_STREAM_NOT_FOUND", service.checkInWorkstream(workStream).getCode());
        } finally {
            pool.close();
        }
        // Checked after the pool is closed: neither refused check-in left a new version.
        assertEquals("1", query("select count(*) from el_stream_versions where streamid in " + STREAMS));
    }

    /**
     * The select of one expression over node n1 of the stream's version and its configuration c.
     */
    private static String nodeOfVersion(int version, String expression) {
        // The expression may use the aliases n and c. The stream has the single node n1, so the
        // select yields one row; for example, version 2 selects that version's n1 row joined to
        // its configuration.
        return "select " + expression + " from el_nodes n, el_configurations c, el_stream_versions v where n.cfgversionid = c.cfgversionid"
                + " and n.streamversionid = v.streamversionid and v.streamversion = " + version + " and v.streamid in " + STREAMS;
    }

    /**
     * p defaults to the defect number and q to q followed by it. So 1.0.0 has p=0, q=q0 and 1.0.1
     * has p=1, q=q1, which lets the first test tell a kept node value (q=own) from a new default.
     */
    private static void writeConfiguration(String dir, int defect, String links) throws Exception {
        write(dir + "/cfg.xml", "<configuration elversion=\"6.1\"><name>" + CFG + "</name><version major=\"1\" minor=\"0\" defect=\""
                + defect + "\"/><attributes/><parameters><parameter name=\"p\"><value>" + defect + "</value>" + PARAM_TYPE + "</parameter>"
                + "<parameter name=\"q\"><value>q" + defect + "</value>" + PARAM_TYPE + "</parameter></parameters><links>" + links
                + "</links></configuration>");
    }

    /**
     * Creates the package directory first, then writes the XML declaration, the document and a
     * trailing newline.
     */
    private static void write(String path, String xml) throws Exception {
        File file = new File(home, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml + "\n").getBytes());
    }
}
