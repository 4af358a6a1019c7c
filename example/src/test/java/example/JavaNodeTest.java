/*
 * Runs eventlink_home/lib/java_node as a child process on a config file written the way the Node
 * Manager writes one. Each test gets its own temporary folder, deleted afterwards. A test first
 * puts input into "in" and may change the nodeType and javaOptions fields. It then calls start,
 * waits through exitCode, and checks the files in out and rejected, the control flag file and the
 * messages in the audit files. The dir helper creates each folder on demand, so start, the checks
 * and onlyName never meet a missing directory.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Java nodes run by java_node, the nodebase stand-in, through the adapter's own callbacks. */
public class JavaNodeTest {

    /**
     * The project root is taken from el.project.root and defaults to the parent directory, as in
     * NodeManagerTest.
     */
    private static final File ROOT = new File(System.getProperty("el.project.root", ".."));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read by start when it writes the config, so a test must set them before calling start.
     */
    private String nodeType = "businesslogic";
    private String javaOptions = "";

    @Test
    public void exampleNodeChangesTheNameAndRejectsARecordWithoutIt() throws Exception {
        Files.copy(new File(ROOT, "example/records.txt").toPath(), new File(dir("in"), "records.txt").toPath());

        // With "-t" the node is expected to end on its own once its input is processed.
        assertEquals(0, exitCode(start("example.UppercaseNameNode", "-t")));

        assertEquals("RECORD\nname=ALICE\ncity=Paris\nEND\nRECORD\nname=BOB\naddress{\n  street=Main Street 1\n}\nEND\n",
                onlyFileIn("out"));
        // the rejected storage: a slot of the hour, a file named <inputId>_{<input file>}_<records>_<cycles>_<epoch>
        final String slot = onlyName("rejected");
        assertTrue(slot, slot.matches("\\d{10}0000"));
        assertTrue(onlyName("rejected/" + slot), onlyName("rejected/" + slot).matches("[^_]+_\\{records.txt\\}_1_0_\\d+"));
        assertEquals("RECORD\n@reject_reason=record has no name field\ncity=Oslo\nEND\n", onlyFileIn("rejected/" + slot));
        // Processed input is removed from "in".
        assertEquals(0, dir("in").list().length);
        assertEquals("END", read("control/flagfile").trim());
    }

    @Test
    public void aRecordThatADecoderBuiltIsRejectedIntoTheRejectedStorage() throws Exception {
        // The line "bad" is expected to be rejected, while "a" becomes a record.
        Files.write(new File(dir("in"), "lines.txt").toPath(), "a\nbad\n".getBytes(StandardCharsets.UTF_8));
        nodeType = "decoder";

        assertEquals(0, exitCode(start("example.LineDecoderNode", "-t")));

        assertEquals("RECORD\nline=a\nEND\n", onlyFileIn("out"));
        final String slot = onlyName("rejected");
        assertTrue(onlyName("rejected/" + slot), onlyName("rejected/" + slot).matches("[^_]+_\\{lines.txt\\}_1_0_\\d+"));
        assertEquals("RECORD\n@reject_reason=bad line\nline=bad\nEND\n", onlyFileIn("rejected/" + slot));
    }

    @Test
    public void aDecoderReadsEachByteOfItsInputWhateverTheDefaultCharset() throws Exception {
        // In ISO-8859-1, é is the single byte 0xE9, which is not a valid UTF-8 sequence. The
        // node's JVM option sets UTF-8 as the default charset, yet the decoded line must still
        // read café.
        Files.write(new File(dir("in"), "lines.txt").toPath(), "caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
        nodeType = "decoder";
        javaOptions = "-Dfile.encoding=UTF-8";

        assertEquals(0, exitCode(start("example.LineDecoderNode", "-t")));

        assertEquals("RECORD\nline=caf\u00e9\nEND\n", onlyFileIn("out"));
    }

    @Test
    public void aNodeFailingOnItsInputIsRolledBack() throws Exception {
        // The line "fail" makes the node fail: it exits with 1, writes ABORT, leaves "out" empty
        // and logs its rollback.
        Files.write(new File(dir("in"), "lines.txt").toPath(), "a\nfail\n".getBytes(StandardCharsets.UTF_8));
        nodeType = "decoder";

        assertEquals(1, exitCode(start("example.LineDecoderNode", "-t")));

        assertEquals("ABORT", read("control/flagfile").trim());
        assertEquals(0, dir("out").list().length);
        final String audit = audit();
        assertTrue(audit, audit.matches("(?s).*MESSAGE \\d+ I JAVANODE rollback was called\n.*"));
    }

    @Test
    public void nodeWhoseApplicationClassCannotBeLoadedAbortsWithItsMessage() throws Exception {
        // An application class that doesn't exist makes the node abort, and the audit carries the
        // loading error.
        assertEquals(1, exitCode(start("example.NoSuchNode", "-t")));

        assertEquals("ABORT", read("control/flagfile").trim());
        final String audit = audit();
        assertTrue(audit, audit.matches("(?s).*MESSAGE \\d+ E JAVANODE [^\n]*Unable to find application class: example.NoSuchNode.*"));
    }

    @Test
    public void shutdownRequestReachesPrepareShutdown() throws Exception {
        // Without "-t" the node keeps running, so the test waits up to 600 × 100 ms for " RUN " in
        // the info file.
        final Process node = start("example.ShutdownNode");
        for (int i = 0; i < 600 && !read("control/info").contains(" RUN "); i++) {
            Thread.sleep(100);
        }
        // The control file is written before SIGUSR1 is sent to the pid in the pid file, so the
        // request is already present when the signal arrives.
        Files.write(new File(dir("control"), "control_0000").toPath(), "SHUTDOWN\n".getBytes(StandardCharsets.UTF_8));
        new ProcessBuilder("kill", "-USR1", read("control/pidfile").trim()).start().waitFor();

        assertEquals(0, exitCode(node));
        assertEquals("END", read("control/flagfile").trim());
        final String audit = audit();
        assertTrue(audit, audit.matches("(?s).*MESSAGE \\d+ I JAVANODE prepareShutdown was called\n.*"));
    }

    /** Writes the node's config file as the Node Manager does and starts java_node on it. */
    private Process start(final String applicationClass, final String... options) throws IOException {
        final StringBuilder config = new StringBuilder();
        param(config, "AuditFilePath", dir("audit").getPath());
        // Pairs of a parameter name and a file name under control, read two at a time.
        final String[] files = { "PidFile", "pidfile", "FlagFile", "flagfile", "ControlFile", "control",
            "HeartbeatFile", "heartbeat", "InfoFile", "info" };
        for (int i = 0; i < files.length; i += 2) {
            param(config, files[i], new File(dir("control"), files[i + 1]).getPath());
        }
        param(config, "NodeType", nodeType);
        param(config, "JavaOptions", javaOptions);
        // Data paths are given as "<link>,file:<path>", and the rejected storage as
        // "<storage>:<path>".
        param(config, "InDataPath", "in,file:" + dir("in").getPath());
        param(config, "OutDataPath", "out,file:" + dir("out").getPath());
        param(config, "RejectedDataPath", "rejected:" + dir("rejected").getPath());
        config.append('\n');
        param(config, "ApplicationClass", applicationClass);
        final File configFile = new File(dir("control"), "config");
        Files.write(configFile.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));

        final List<String> command = new ArrayList<String>();
        command.add(new File(ROOT, "eventlink_home/lib/java_node").getPath());
        command.addAll(Arrays.asList("-n", "\"test\""));
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-c", configFile.getPath()));
        final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(tmp.getRoot(), "output"));
        // The node gets this test JVM's class path, so it finds the example's classes.
        builder.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        builder.environment().put("EVENTLINK_HOME", new File(ROOT, "eventlink_home").getPath());
        return builder.start();
    }

    private static void param(final StringBuilder config, final String name, final String value) {
        // Writes one line per parameter: name, tab, then the value in double quotes.
        config.append(name).append('\t').append('"').append(value).append("\"\n");
    }

    private File dir(final String name) {
        final File dir = new File(tmp.getRoot(), name);
        dir.mkdirs();
        return dir;
    }

    private String read(final String name) throws IOException {
        final File file = new File(tmp.getRoot(), name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private String onlyFileIn(final String name) throws IOException {
        return read(name + "/" + onlyName(name));
    }

    private String onlyName(final String name) {
        // Fails unless the folder holds exactly one entry, and shows the entries in the message.
        final String[] files = dir(name).list();
        assertEquals(Arrays.toString(files), 1, files.length);
        return files[0];
    }

    private String audit() throws IOException {
        final StringBuilder audit = new StringBuilder();
        // Joins every audit file in the order list returns them, so the regexes can match a
        // message in any of them.
        for (String file : dir("audit").list()) {
            audit.append(read("audit/" + file));
        }
        return audit.toString();
    }

    private int exitCode(final Process node) throws Exception {
        // Gives the node 60 s, then destroys it and fails with its output.
        if (!node.waitFor(60, TimeUnit.SECONDS)) {
            node.destroy();
            fail("java_node did not end: " + read("output"));
        }
        return node.exitValue();
    }
}
