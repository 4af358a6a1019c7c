/*
 * Tests the package commands of tools.pl (import, export, archive and offline extraction) together
 * with stream start and order monitoring. Each command runs as a process on the shared
 * EVENTLINK_HOME and is checked through its exit status, output, the files or archives it writes
 * and the rows on the SystemToolsTest connection. Helper methods write package directories under
 * home, and the tests pass them by relative path, which resolves because home is the tools'
 * working directory. Before and after each test the rows of the test application, both test
 * streams and the host are deleted, large objects first.
 */
package com.veldetia.eventlink.core.tools.tools;

import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.home;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.query;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.sql;
import static com.veldetia.eventlink.core.tools.tools.SystemToolsTest.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.tools.tools.SystemToolsTest.Result;

/**
 * The package commands of bin/tools.pl in direct database mode on the test database, with the
 * package schemas of eventlink_home; the packages are written and read in the EVENTLINK_HOME of
 * SystemToolsTest, which is also the working directory of the tools.
 */
public class PackageToolsTest {

    private static final String APP = "tools_test_app";
    private static final String APPS = "(select appversionid from el_applications where appname = '" + APP + "')";
    private static final String STREAM = "tools_pkg_stream";
    private static final String NEW_STREAM = "tools_pkg_new_stream";
    private static final String STREAMS = "(select streamid from el_streams where name in ('" + STREAM + "', '" + NEW_STREAM + "'))";
    private static final String VERSIONS = "(select streamversionid from el_stream_versions where streamid in " + STREAMS + ")";
    private static final String HOST = "tools_pkg_host";
    private static final String NODE_TYPE = "<type><collector>true</collector><intermediate>false</intermediate><decoder>false</decoder>"
            + "<businesslogic>false</businesslogic><blt>false</blt><encoder>false</encoder><distributor>false</distributor>"
            + "<standalone>false</standalone></type>";
    /**
     * Contains 0 and 0xff so the archive checks can tell whether binary bytes come back unchanged.
     */
    private static final byte[] FILE = { 0, 1, 2, (byte) 0xff, 'x' };
    private static final byte[] DOC = "read me".getBytes();

    @BeforeClass
    public static void createHome() throws Exception {
        SystemToolsTest.createHome();
    }

    @AfterClass
    public static void removeHome() throws Exception {
        SystemToolsTest.removeHome();
    }

    @Before
    @After
    public void deleteRows() throws Exception {
        // lo_unlink runs first because the oids of the stored contents are reachable only through
        // these rows. After the rows are gone, the contents would remain as unreferenced large
        // objects. The deletes then go from child tables to parents, because each subquery finds
        // its rows through the parent.
        sql("select lo_unlink(filecontent) from el_application_files where appversionid in " + APPS,
            "select lo_unlink(filecontent) from el_application_docs where appversionid in " + APPS,
            "delete from el_application_files where appversionid in " + APPS,
            "delete from el_application_docs where appversionid in " + APPS,
            "delete from el_applications where appname = '" + APP + "'",
            "delete from el_nm_orders where streamid in " + STREAMS,
            "delete from el_node_links where nodeversionid in (select nodeversionid from el_nodes where streamversionid in " + VERSIONS + ")",
            "delete from el_node_params where nodeversionid in (select nodeversionid from el_nodes where streamversionid in " + VERSIONS + ")",
            "delete from el_nodes where streamversionid in " + VERSIONS,
            "delete from el_stream_log where streamid in " + STREAMS,
            "delete from el_stream_versions where streamid in " + STREAMS,
            "delete from el_streams where streamid in " + STREAMS,
            "delete from el_hosts where host = '" + HOST + "'");
    }

    @Test
    public void importedApplicationExportsItsBytesToAnArchive() throws Exception {
        writeApplication("app", APP);
        // The relative path app resolves against home, the tools' working directory.
        Result result = tools(null, "-c", "import", "app");
        assertEquals(result.output, 0, result.status);
        // The export is written to app.el in home, which is then read as a zip archive.
        result = tools(null, "-c", "exportapplication", "-n", APP, "-v", "1.0.0", "-a", "-t", "app.el");
        assertEquals(result.output, 0, result.status);
        try (ZipFile archive = new ZipFile(new File(home, "app.el"))) {
            // Entry names follow the layout of writeApplication, with the file under its OS
            // directory and the doc under docs.
            assertArrayEquals(FILE, IOUtils.toByteArray(archive.getInputStream(archive.getEntry("AnyOS/bin/run.bin"))));
            assertArrayEquals(DOC, IOUtils.toByteArray(archive.getInputStream(archive.getEntry("docs/readme.txt"))));
        }
    }

    @Test
    public void applicationWithItsRootTagOverTwoLinesIsImported() throws Exception {
        writeApplication("app", APP);
        File xml = new File(home, "app/app.xml");
        // Breaks the root tag after its name, so the elversion attribute starts on the next line.
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath())).replace("<application ", "<application\n    ").getBytes());
        Result result = tools(null, "-c", "import", "app");
        assertEquals(result.output, 0, result.status);
    }

    @Test
    public void configurationWithoutScalabilityIsExported() throws Exception {
        // deleteRows does not remove this configuration, so the test clears it itself before
        // importing and after exporting.
        sql("delete from el_configurations where cfgname = 'tools_test_cfg'");
        new File(home, "cfg").mkdirs();
        Files.write(new File(home, "cfg/cfg.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration elversion=\"6.1\">"
                + "<name>tools_test_cfg</name><version major=\"1\" minor=\"0\" defect=\"0\"/><attributes/></configuration>\n").getBytes());
        Result result = tools(null, "-c", "import", "cfg");
        assertEquals(result.output, 0, result.status);
        // Nulls the column directly so the export meets a configuration without scalability.
        sql("update el_configurations set scalability = null where cfgname = 'tools_test_cfg'");
        result = tools(null, "-c", "exportconfiguration", "-n", "tools_test_cfg", "-v", "1.0.0", "-t", "cfgout");
        // The row is deleted before the assertion, so a failed export does not leave it behind.
        sql("delete from el_configurations where cfgname = 'tools_test_cfg'");
        assertEquals(result.output, 0, result.status);
    }

    @Test
    public void importOfAnInstalledPackageWithoutReplaceFails() throws Exception {
        writeApplication("app", APP);
        assertEquals(0, tools(null, "-c", "import", "app").status);
        // A second identical import without -r must fail with the already-installed message.
        Result result = tools(null, "-c", "import", "app");
        assertEquals(result.output, 1, result.status);
        assertTrue(result.output, result.output.contains("SYSTEMTOOLS58025 Package " + APP + " version 1.0.0 is already installed."));
        // the replaced contents stay as large objects of no row: removed here
        String replaced = query("select string_agg(filecontent::text, ',') from (select filecontent from el_application_files where appversionid in "
                + APPS + " union all select filecontent from el_application_docs where appversionid in " + APPS + ") f");
        // Replaces the installed version with -r. The oids collected just before, as a comma list,
        // are the contents that this replace supersedes.
        result = tools(null, "-c", "import", "-r", "app");
        assertEquals(result.output, 0, result.status);
        // Unlinks only those collected oids that still exist as large objects, so any that the
        // replace removed itself are skipped.
        sql("select lo_unlink(oid) from pg_largeobject_metadata where oid in (" + replaced + ")");
    }

    @Test
    public void archiveRefusesAnApplicationWithoutName() throws Exception {
        // null leaves out the name element. The validation output must then say the package is
        // invalid and include the quoted fragment '{name'.
        writeApplication("noname", null);
        Result result = tools(null, "-c", "archive", "-n", "noname", "-t", "noname.el");
        assertEquals(result.output, 1, result.status);
        assertTrue(result.output, result.output.contains("The package is not valid") && result.output.contains("'{name"));
        // The archive must either not exist or be empty, so nothing usable is written for an
        // invalid package.
        assertTrue(!new File(home, "noname.el").exists() || new File(home, "noname.el").length() == 0);
    }

    @Test
    public void exportedStreamPackageIsArchived() throws Exception {
        // Builds stream version 1 directly in the tables. Node coll writes link out (writingnodeid
        // 990131 is coll's nodeid), and node bl reads the same link as input. Node types are
        // fixed-width strings.
        sql("insert into el_streams (streamid, name, deleted) values (990101, '" + STREAM + "', 0)",
            "insert into el_stream_versions (streamversionid, streamid, streamversion, defaulthost, modificationtime, deleted) values "
                    + "(990111, 990101, 1, 'localhost', localtimestamp, 0)",
            "insert into el_stream_log (streamid, currentstreamversion, currentstreamversionid) values (990101, 1, 990111)",
            "insert into el_nodes (nodeversionid, streamversionid, nodeid, name, host, nodetype, nodeflags, scalability, modificationtime) values "
                    + "(990121, 990111, 990131, 'coll', 'localhost', 'C               ', '', 'N', localtimestamp), "
                    + "(990122, 990111, 990132, 'bl', 'localhost', '  B             ', '', 'N', localtimestamp)",
            "insert into el_node_links (nodeversionid, linkname, writingnodeid, linkcopynumber, direction, removelink, modificationtime) values "
                    + "(990121, 'out', 990131, 0, 'O', 0, localtimestamp), (990122, 'out', 990131, 0, 'I', 0, localtimestamp)");
        // Exports version 1 as the package directory stream, then archives that directory into
        // stream.el.
        Result result = tools(null, "-c", "exportstream", "-n", STREAM, "-v", "1", "-t", "stream");
        assertEquals(result.output, 0, result.status);
        result = tools(null, "-c", "archive", "-n", "stream", "-t", "stream.el");
        assertEquals(result.output, 0, result.status);
        try (ZipFile archive = new ZipFile(new File(home, "stream.el"))) {
            String xml = IOUtils.toString(archive.getInputStream(archive.getEntry("stream/stream.xml")), "UTF-8");
            // The exported XML names the writing node by its name, coll, although the row holds
            // only its node id 990131.
            assertTrue(xml, xml.contains("<node name=\"coll\">") && xml.contains("writing_node_name=\"coll\""));
        }
    }

    @Test
    public void extractofflineCreatesTheArchivesDirectories() throws Exception {
        // A jar with an explicit directory entry data/, followed by a file inside it.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(home, "offline.jar")))) {
            jar.putNextEntry(new JarEntry("data/"));
            jar.putNextEntry(new JarEntry("data/rec.bin"));
            // FILE becomes the content of data/rec.bin, the entry opened last.
            jar.write(FILE);
        }
        Result result = tools(null, "-c", "extractoffline", "-n", "offline.jar", "-t", "offline");
        assertEquals(result.output, 0, result.status);
        // The file must appear under the target directory with its bytes intact.
        assertArrayEquals(FILE, Files.readAllBytes(new File(home, "offline/data/rec.bin").toPath()));
    }

    @Test
    public void importedNewStreamStartsAtVersion1() throws Exception {
        // Inserted because the stream XML names this host as default host and node host.
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')");
        new File(home, "newstream").mkdirs();
        Files.write(new File(home, "newstream/stream.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<stream elversion=\"6.1\"><name>" + NEW_STREAM + "</name><default_host>" + HOST + "</default_host>"
                + "<nodes><node name=\"coll\"><host>" + HOST + "</host>" + NODE_TYPE + "<attributes/></node></nodes></stream>\n").getBytes());
        Result result = tools(null, "-c", "import", "newstream");
        assertEquals(result.output, 0, result.status);
        result = tools(null, "-c", "startstream", "-n", NEW_STREAM);
        assertEquals(result.output, 0, result.status);
        // Joining the order to its version shows that the start order refers to version 1, the
        // version the import created.
        assertEquals("1 START_STREAM", query("select v.streamversion || ' ' || o.type from el_nm_orders o, el_stream_versions v"
                + " where o.streamversionid = v.streamversionid and o.streamid in " + STREAMS));
    }

    @Test
    public void reimportedStreamKeepsItsInstalledPassword() throws Exception {
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')");
        // The same stream package is imported twice with the password changed; the parameter is
        // installation specific.
        writePasswordStream("secret1");
        assertEquals(0, tools(null, "-c", "import", "pwstream").status);
        // without -p the installed value of an installation specific parameter is kept
        writePasswordStream("secret2");
        Result result = tools(null, "-c", "import", "pwstream");
        assertEquals(result.output, 0, result.status);
        // Points AESUtil at the test home, which tools.pl also ran with, before decrypting the
        // stored value.
        AESUtil.setEventLinkHome(home.getPath());
        // The highest nodeversionid is taken as the node of the reimported version. Its stored
        // password must still decrypt to secret1, not secret2.
        assertEquals("secret1", AESUtil.decrypt(query("select value from el_node_params where parameter = 'pw' and nodeversionid in"
                + " (select nodeversionid from el_nodes where streamversionid in " + VERSIONS + ") order by nodeversionid desc limit 1")));
    }

    @Test
    public void monitorordersPrintsTheTitleFirst() throws Exception {
        // The order refers to stream row 990101, inserted here under the name STREAM, so
        // deleteRows removes it through STREAMS.
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')",
            "insert into el_streams (streamid, name, deleted) values (990101, '" + STREAM + "', 0)",
            "insert into el_nm_orders (orderid, type, streamid, info1) values (990141, 'START_STREAM', 990101, '" + STREAM + "')");
        Result result = tools(null, "-c", "monitororders");
        assertEquals(result.output, 0, result.status);
        // (?s) lets . match across lines, and matches must cover the whole output, so the title
        // line has to come first, ahead of the order's row.
        assertTrue(result.output, result.output.matches("(?s)ID +Type +Status +Stream name +Node name *\n.*990141 +START_STREAM.*"));
    }

    /**
     * A stream package directory of NEW_STREAM whose node has an installation specific password parameter.
     */
    private static void writePasswordStream(String password) throws Exception {
        // Uses NEW_STREAM, which deleteRows covers. The node's password parameter has the password
        // value type and is installation specific.
        new File(home, "pwstream").mkdirs();
        Files.write(new File(home, "pwstream/stream.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<stream elversion=\"6.1\"><name>" + NEW_STREAM + "</name><default_host>" + HOST + "</default_host>"
                + "<nodes><node name=\"coll\"><host>" + HOST + "</host>" + NODE_TYPE + "<attributes/><parameters><parameter name=\"pw\">"
                + "<value>" + password + "</value><value_type><password/></value_type><attributes><mandatory>false</mandatory>"
                + "<installation_specific>true</installation_specific><environment>false</environment><hidden>false</hidden></attributes>"
                + "</parameter></parameters></node></nodes></stream>\n").getBytes());
    }

    /**
     * An application package directory with one file and one doc; without a name when name is null.
     */
    private static void writeApplication(String dir, String name) throws Exception {
        // Lays out one file under AnyOS/bin and one doc under docs, each listed in app.xml under
        // the same relative name.
        File app = new File(home, dir);
        new File(app, "AnyOS/bin").mkdirs();
        new File(app, "docs").mkdirs();
        Files.write(new File(app, "AnyOS/bin/run.bin").toPath(), FILE);
        Files.write(new File(app, "docs/readme.txt").toPath(), DOC);
        Files.write(new File(app, "app.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application elversion=\"6.1\">"
                + (name == null ? "" : "<name>" + name + "</name>") + "<version major=\"1\" minor=\"0\" defect=\"0\"/>"
                + "<docs><file name=\"docs/readme.txt\"/></docs><files><file name=\"AnyOS/bin/run.bin\" os=\"AnyOS\" path=\"bin\"/></files>"
                + "</application>\n").getBytes());
    }
}
