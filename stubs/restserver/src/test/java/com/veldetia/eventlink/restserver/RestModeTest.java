package com.veldetia.eventlink.restserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.tools.batch.BatchActionFactoryImpl;
import com.veldetia.eventlink.core.tools.batch.BatchTools;
import com.veldetia.eventlink.core.tools.common.CleanupService;
import com.veldetia.eventlink.core.tools.common.DbServiceFactory;
import com.veldetia.eventlink.core.tools.common.RestServiceFactory;
import com.veldetia.eventlink.core.tools.common.ServiceFactory;
import com.veldetia.eventlink.core.tools.common.StreamBrowser.StreamFilter;
import com.veldetia.eventlink.core.tools.misc.ConnectionValidationException;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.packages.xml.FileSystemSchemaFactory;
import com.veldetia.eventlink.core.tools.tools.ModuleId;
import com.veldetia.eventlink.services.AppDto;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tools in REST mode, their RestServiceFactory built as SystemTools builds it, against the
 * REST server stand-in started in this process on a free port over the test database; the same
 * commands through DbServiceFactory give what database mode gives.
 */
public class RestModeTest {

    private static final String ROOT = System.getProperty("el.project.root", new File("../..").getAbsolutePath());
    private static final String DB_NAME = System.getProperty("el.db.name", "eventlink_test");
    private static final String DB_USER = System.getProperty("el.db.user", "root");
    private static final String DB_PASSWORD = System.getProperty("el.db.password", "");
    private static final String API_KEY = "rest_mode_test_key";
    private static final int STREAM_ID = 990101;
    private static final int STREAM_VERSION_ID = 990111;
    private static final String STREAM = "rest_mode_test_stream";
    private static final String HOST = "rest_mode_test_host";
    private static final String APP = "rest_mode_test_app";
    private static final String APPS = "(select appversionid from el_applications where appname = '" + APP + "')";
    private static final String LIB = "rest_mode_test_lib";
    private static final byte[] FILE = { 0, 1, 2, (byte) 0xff, 'x' };
    private static final String CFG = "rest_mode_test_cfg";
    private static final String CONN_ID = "rest_mode_test_cp";
    private static final String MM_STREAM = "rest_mode_test_mm_stream";
    private static final String MM_VERSIONS = "(select streamversionid from el_stream_versions where streamid in (select streamid from el_streams where name = '"
            + MM_STREAM + "'))";
    private static final String MM_NODES = "(select nodeversionid from el_nodes where streamversionid in " + MM_VERSIONS + ")";
    private static final String TYPE = "<type><collector>false</collector><intermediate>false</intermediate><decoder>false</decoder>"
            + "<businesslogic>true</businesslogic><blt>false</blt><encoder>false</encoder><distributor>false</distributor><standalone>false</standalone></type>";
    private static final String PARAM = "<value_type><any/></value_type><attributes><mandatory>false</mandatory>"
            + "<installation_specific>false</installation_specific><environment>false</environment><hidden>false</hidden></attributes></parameter>";
    private static final String ORDER_COLUMNS = "type, streamid, streamversionid, nodeid, parameter1, parameter2, parameter3, info1, info2, username";

    private static DB pool;
    private static HttpServer server;
    private static String url;
    private static Connection db;

    @BeforeClass
    public static void startServer() throws Exception {
        Messages.loadMessages(ROOT + "/eventlink_home/internal/messages");
        pool = new DB("postgresql", DB_NAME, DB_USER, DB_PASSWORD, "localhost", 5432);
        pool.init();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://localhost:" + port + "/eventlink/api";
        server = RestServer.start(URI.create(url), "system_tools", API_KEY);
        db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + DB_NAME, DB_USER, DB_PASSWORD);
        ELPackage.setSchemaFactory(new FileSystemSchemaFactory(new File(ROOT, "eventlink_home/internal")));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop(0);
        db.close();
        pool.close();
    }

    @Before
    public void insertStream() throws Exception {
        deleteStream();
        sql("insert into el_streams (streamid, name, deleted) values (" + STREAM_ID + ", '" + STREAM + "', 0)",
            "insert into el_stream_versions (streamversionid, streamid, streamversion, description, deleted, modificationtime) values ("
                    + STREAM_VERSION_ID + ", " + STREAM_ID + ", 1, 'test', 0, localtimestamp)",
            "insert into el_stream_log (streamid, currentstreamversion, currentstreamversionid) values (" + STREAM_ID
                    + ", 1, " + STREAM_VERSION_ID + ")");
    }

    @After
    public void deleteStream() throws Exception {
        sql("select lo_unlink(filecontent) from el_application_files where appversionid in " + APPS,
            "delete from el_application_files where appversionid in " + APPS,
            "delete from el_applications where appname = '" + APP + "'",
            "delete from el_libraries where libname = '" + LIB + "'",
            "delete from el_conn_param where connid = '" + CONN_ID + "'",
            "delete from el_conn_points where connid = '" + CONN_ID + "'",
            "delete from el_node_params where nodeversionid in " + MM_NODES,
            "delete from el_node_settings where nodeid in (select nodeid from el_nodes where streamversionid in " + MM_VERSIONS + ")",
            "delete from el_nodes where streamversionid in " + MM_VERSIONS,
            "delete from el_stream_log where streamid in (select streamid from el_streams where name = '" + MM_STREAM + "')",
            "delete from el_stream_versions where streamversionid in " + MM_VERSIONS,
            "delete from el_streams where name = '" + MM_STREAM + "'",
            "delete from el_configuration_params where cfgversionid in (select cfgversionid from el_configurations where cfgname = '" + CFG + "')",
            "delete from el_configurations where cfgname = '" + CFG + "'",
            "delete from el_nm_orders where streamid = " + STREAM_ID,
            "delete from el_node_log where streamid = " + STREAM_ID,
            "delete from el_nodes where streamversionid = " + STREAM_VERSION_ID,
            "delete from el_component_status where host = '" + HOST + "'",
            "delete from el_hosts where host = '" + HOST + "'",
            "delete from el_stream_log where streamid = " + STREAM_ID,
            "delete from el_stream_versions where streamid = " + STREAM_ID,
            "delete from el_streams where streamid = " + STREAM_ID);
    }

    @Test
    public void startOrderIsTheOrderOfDatabaseMode() throws Exception {
        String[] command = { "-c", "startstream", "-n", STREAM };
        assertTrue(tools(new DbServiceFactory(), command));
        List<String> databaseMode = orders();
        sql("delete from el_nm_orders where streamid = " + STREAM_ID);

        assertTrue(tools(restServices(API_KEY), command));
        assertEquals(1, databaseMode.size());
        assertEquals(databaseMode, orders());
    }

    @Test
    public void monitorstreamListsTheNodesOfDatabaseMode() throws Exception {
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')",
            "insert into el_component_status (host, name, updatetime, status) values ('" + HOST + "', 'EventLink', localtimestamp, 'R')",
            "insert into el_nodes (nodeversionid, nodeid, streamversionid, name, host, nodetype, modificationtime) values (990131, 990121, "
                    + STREAM_VERSION_ID + ", 'node1', '" + HOST + "', 'C               ', localtimestamp)",
            "insert into el_node_log (nodeid, streamid, status, name, host, activenode) values (990121, " + STREAM_ID
                    + ", 'RUNNING', 'node1', '" + HOST + "', 1)");
        String[] command = { "-c", "monitorstream", "-n", STREAM };
        String databaseMode = output(true, new DbServiceFactory(), command);
        assertTrue(databaseMode, databaseMode.matches("(?s).*990121 +node1 +" + HOST + " +RUNNING.*"));
        assertEquals(databaseMode, output(true, restServices(API_KEY), command));
        // the menu's list of the nodes of a stream version
        assertEquals(new DbServiceFactory().getStreamBrowser(StreamFilter.ALL).getConciseNodeBrowser(STREAM, 1).getData(),
                restServices(API_KEY).getStreamBrowser(StreamFilter.ALL).getConciseNodeBrowser(STREAM, 1).getData());
    }

    @Test
    public void abortOfAnUnknownOrderFailsInBothModes() throws Exception {
        String[] command = { "-c", "abortorder", "-i", "1999999999" };
        assertFalse(tools(new DbServiceFactory(), command));
        assertFalse(tools(restServices(API_KEY), command));
        try (Statement statement = db.createStatement();
             ResultSet aborts = statement.executeQuery("select count(*) from el_nm_orders where type = 'ABORT_ORDER' and parameter1 = '1999999999'")) {
            aborts.next();
            assertEquals(0, aborts.getInt(1));
        }
    }

    @Test
    public void applicationExportedOverRestIsImportedBackWithReplace() throws Exception {
        File dir = Files.createTempDirectory("rest_mode_app").toFile();
        try {
            new File(dir, "app/AnyOS/bin").mkdirs();
            Files.write(new File(dir, "app/AnyOS/bin/run.bin").toPath(), FILE);
            Files.write(new File(dir, "app/app.xml").toPath(), ("<application elversion=\"6.1\"><name>" + APP + "</name>"
                    + "<version major=\"1\" minor=\"0\" defect=\"0\"/><files><file name=\"AnyOS/bin/run.bin\" os=\"AnyOS\" path=\"bin\"/>"
                    + "</files></application>").getBytes());
            String archive = new File(dir, "app.el").getPath();
            ServiceFactory rest = restServices(API_KEY);
            assertTrue(tools(rest, "-c", "import", new File(dir, "app").getPath()));
            // the export finds the application by its version id in the list
            List<String> uids = new ArrayList<String>();
            for (AppDto app : rest.getPackageService().getApps()) {
                uids.add(app.getName() + " " + app.getUid());
            }
            assertTrue(uids.toString(), uids.contains(APP + " " + query("select appversionid from el_applications where appname = '" + APP + "'")));
            assertTrue(tools(rest, "-c", "exportapplication", "-n", APP, "-v", "1.0.0", "-a", "-t", archive));
            try (ZipFile zip = new ZipFile(archive)) {
                assertArrayEquals(FILE, IOUtils.toByteArray(zip.getInputStream(zip.getEntry("AnyOS/bin/run.bin"))));
            }
            String refused = output(false, rest, "-c", "import", archive);
            assertTrue(refused, refused.contains("SYSTEMTOOLS58025 Package " + APP + " version 1.0.0 is already installed."));
            // the replaced contents stay as large objects of no row: removed here
            String replaced = query("select string_agg(filecontent::text, ',') from el_application_files where appversionid in " + APPS);
            assertTrue(tools(rest, "-c", "import", "-r", archive));
            assertEquals("1", query("select count(*) from el_applications where appname = '" + APP + "'"));
            sql("select lo_unlink(oid) from pg_largeobject_metadata where oid in (" + replaced + ")");
        } finally {
            new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        }
    }

    @Test
    public void unusedLibraryIsListedAndDeletedOverRest() throws Exception {
        sql("insert into el_libraries (libversionid, libname, libversionmajor, libversionminor, libversiondefect) values (990151, '"
                + LIB + "', 2, 0, 0)");
        List<String> libs = new ArrayList<String>();
        CleanupService cleanup = restServices(API_KEY).getCleanupService();
        assertTrue(cleanup.listUnusedPackages(libs, new ArrayList<String>(), new ArrayList<String>()));
        assertTrue(libs.toString(), libs.contains("990151"));
        cleanup.deleteUnusedPackages(Arrays.asList("990151"), null, null);
        assertEquals("0", query("select count(*) from el_libraries where libversionid = 990151"));
    }

    @Test
    public void massModifyOverRestChecksInANewStreamVersion() throws Exception {
        sql("insert into el_hosts (host, address) values ('" + HOST + "', 'localhost')");
        File dir = Files.createTempDirectory("rest_mode_mm").toFile();
        try {
            ServiceFactory rest = restServices(API_KEY);
            for (int defect = 0; defect < 2; defect++) {
                write(dir, "cfg" + defect + "/cfg.xml", "<configuration elversion=\"6.1\"><name>" + CFG + "</name><version major=\"1\" minor=\"0\" defect=\""
                        + defect + "\"/>" + TYPE + "<attributes/><parameters><parameter name=\"p\"><value>0</value>" + PARAM + "</parameters></configuration>");
                assertTrue(tools(rest, "-c", "import", new File(dir, "cfg" + defect).getPath()));
            }
            write(dir, "stream/stream.xml", "<stream elversion=\"6.1\"><name>" + MM_STREAM + "</name><default_host>" + HOST + "</default_host><nodes>"
                    + "<node name=\"n1\"><host>" + HOST + "</host>" + TYPE + "<attributes/><configuration name=\"" + CFG + "\" major=\"1\" minor=\"0\" "
                    + "defect=\"0\"/><parameters><parameter name=\"p\"><value>1</value>" + PARAM + "</parameters></node></nodes></stream>");
            assertTrue(tools(rest, "-c", "import", new File(dir, "stream").getPath()));
            // massmodify closes its reader of System.in, which is the test runner's
            InputStream in = System.in;
            System.setIn(new ByteArrayInputStream(new byte[0]));
            try {
                assertTrue(tools(rest, "-c", "massmodify", CFG + "-1.0.1", "-targetPackageVersion", "1.0.0", "-streamName", MM_STREAM,
                        "-params", "p=5", "-f"));
            } finally {
                System.setIn(in);
            }
            assertEquals("2 1.0.1 p=5", query("select v.streamversion || ' 1.0.' || c.cfgversiondefect || ' ' || p.parameter || '=' || p.value"
                    + " from el_stream_versions v, el_nodes n, el_configurations c, el_node_params p where v.streamversionid in " + MM_VERSIONS
                    + " and n.streamversionid = v.streamversionid and c.cfgversionid = n.cfgversionid and p.nodeversionid = n.nodeversionid"
                    + " and v.streamversion = 2"));
        } finally {
            new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        }
    }

    @Test
    public void connectionPointsExportedOverRestAreImportedBack() throws Exception {
        sql("insert into el_conn_points (connid, direction) values ('" + CONN_ID + "', 'R')",
            "insert into el_conn_param (connid, parameter, value) values ('" + CONN_ID + "', 'directory', '/data/in')");
        File archive = File.createTempFile("rest_mode_cp", ".el");
        try {
            ServiceFactory rest = restServices(API_KEY);
            assertTrue(tools(rest, "-c", "exportconnectionpoints", "-a", "-t", archive.getPath()));
            sql("delete from el_conn_param where connid = '" + CONN_ID + "'", "delete from el_conn_points where connid = '" + CONN_ID + "'");
            assertTrue(tools(rest, "-c", "importconnectionpoints", "-i", archive.getPath()));
            assertEquals("R directory=/data/in", query("select direction || ' ' || parameter || '=' || value from el_conn_points c, el_conn_param p"
                    + " where c.connid = p.connid and c.connid = '" + CONN_ID + "'"));
        } finally {
            archive.delete();
        }
    }

    @Test
    public void wrongApiKeyIsRefused() throws Exception {
        validate(API_KEY);
        try {
            validate("wrong_key");
            fail("a wrong API key passed the validation");
        } catch (ConnectionValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not connect to url"));
        }
    }

    /**
     * The start check of SystemTools in REST mode, with the rc settings of the development
     * environment (tools.restConfigFile).
     */
    private static void validate(String apiKey) throws Exception {
        File config = File.createTempFile("rest-client", ".properties");
        try (FileWriter out = new FileWriter(config)) {
            out.write("DIRECT_DATABASE_ACCESS=false\nREST_API_URL=" + url + "\nAUTHENTICATION_KEY=" + apiKey + "\n");
        }
        System.setProperty("tools.restConfigFile", config.getPath());
        try {
            Settings.init();
            Settings.validateSystemToolsConfig();
        } finally {
            config.delete();
        }
    }

    private static ServiceFactory restServices(String apiKey) {
        return new RestServiceFactory(url, new ModuleId("system_tools"), apiKey);
    }

    private static boolean tools(ServiceFactory services, String... args) throws Exception {
        BatchTools tools = new BatchTools(args, new BatchActionFactoryImpl(services));
        tools.init();
        return tools.run();
    }

    private static String output(boolean succeeds, ServiceFactory services, String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            assertEquals(succeeds, tools(services, args));
        } finally {
            System.setOut(out);
        }
        return output.toString();
    }

    private static List<String> orders() throws Exception {
        List<String> orders = new ArrayList<String>();
        try (Statement statement = db.createStatement();
             ResultSet rows = statement.executeQuery("select " + ORDER_COLUMNS + " from el_nm_orders where streamid = " + STREAM_ID + " order by orderid")) {
            while (rows.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                    row.append(rows.getString(i)).append('|');
                }
                orders.add(row.toString());
            }
        }
        return orders;
    }

    private static void write(File dir, String path, String text) throws Exception {
        new File(dir, path).getParentFile().mkdirs();
        Files.write(new File(dir, path).toPath(), text.getBytes());
    }

    private static String query(String sql) throws Exception {
        try (Statement statement = db.createStatement(); ResultSet result = statement.executeQuery(sql)) {
            result.next();
            return result.getString(1);
        }
    }

    private static void sql(String... statements) throws Exception {
        try (Statement statement = db.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
