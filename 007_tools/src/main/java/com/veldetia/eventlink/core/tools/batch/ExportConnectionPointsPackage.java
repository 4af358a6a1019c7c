/*
 * Batch command that exports connection points for one node, for one stream version, or with
 * neither id given, into an archive or a directory. parse reads the command-line flags into the
 * fields and must run before execute and getUsage, because both read state that only parse sets.
 * execute picks the scope from which of nodeName and streamName are set and resolves that scope to
 * a database id. The private export helper is where the archive flag chooses between the two
 * ConnectionPointsService calls, and it always receives at most one non-null id.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.maintenance.ConciseNodeBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.io.File;
import java.util.List;

public class ExportConnectionPointsPackage implements BatchAction {

    private String streamName;
    /**
     * Only meaningful when streamName is set; otherwise it stays 0 and execute never reads it,
     * because every branch that uses it also requires a stream name.
     */
    private int streamVersion;
    /**
     * When set, parse has already ensured that streamName and streamVersion are set too, and
     * execute narrows the export to this node.
     */
    private String nodeName;
    private String target;
    private boolean archive;

    /**
     * Created in parse and read by getUsage, so it is null until parse has run.
     */
    private ArgumentParser parser;
    private StreamBrowser browser;
    private ConnectionPointsService connectionPointsService;
    private StreamService streamService;

    public ExportConnectionPointsPackage(StreamBrowser browser, StreamService streamService, ConnectionPointsService connectionPointsService) {
        this.browser = browser;
        this.connectionPointsService = connectionPointsService;
        this.streamService = streamService;
    }

    @Override
    public void parse(String[] args) throws InitException {

        StringArgument command = new StringArgument("-c", "exportconnectionpoints");
        StringArgument streamName = new StringArgument("-n", "Stream name");
        StringArgument nodeName = new StringArgument("-p", "Node name");
        StringArgument streamVersion = new StringArgument("-v", "Stream version");
        StringArgument target = new StringArgument("-t", "Target package or directory name");
        BooleanArgument archive = new BooleanArgument("-a", "If package is exported to archive. Otherwise it is exported to directory");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        streamName.setOptFlag("--streamName");
        nodeName.setOptFlag("--nodeName");
        streamVersion.setOptFlag("--version");
        target.setOptFlag("--target");
        archive.setOptFlag("--archive");
        help.setOptFlag("--help");

        try {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(streamName);
            parser.addArgument(nodeName);
            parser.addArgument(streamVersion);
            parser.addArgument(target);
            parser.addArgument(archive);
            parser.addArgument(help);

            // Tokens the parser does not match are returned in extra; a non-empty list or -h
            // aborts with a message that carries those tokens.
            List extra = parser.parse(args);
            if (!extra.isEmpty() || help.getValue()) {
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
            }

            // A stream name needs a version. NumberFormatException from parseInt is an
            // IllegalArgumentException, so a value such as "v2" lands in the catch below as
            // SYSTEMTOOLS53020 instead of escaping.
            if (streamName.getValue() != null) {
                this.streamName = streamName.getValue();
                if (streamVersion.getValue() != null) {
                    this.streamVersion = Integer.parseInt(streamVersion.getValue());
                } else {
                    throw new InitException(new ELMessage("SYSTEMTOOLS53013"));
                }
            }
            // A node is only addressable inside a stream version, so -p without -n is rejected.
            // Reading the stream fields again here stores the same values as the block above.
            if (nodeName.getValue() != null) {
                this.nodeName = nodeName.getValue();
                if (streamName.getValue() != null) {
                    this.streamName = streamName.getValue();
                } else {
                    throw new InitException(new ELMessage("SYSTEMTOOLS53012"));
                }

                if (streamVersion.getValue() != null) {
                    this.streamVersion = Integer.parseInt(streamVersion.getValue());
                } else {
                    throw new InitException(new ELMessage("SYSTEMTOOLS53013"));
                }
            }
            if (target.getValue() != null) {
                this.target = target.getValue();
            } else {
                throw new InitException(new ELMessage("SYSTEMTOOLS53014"));
            }

            // When -a is absent the flag is false, which selects the directory export.
            this.archive = archive.getValue();

        } catch (IllegalArgumentException e) {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        }
    }

    @Override
    public boolean execute() {
        try {
            // Resolved once and used by all three branches as well as by the success message.
            File targetPkg = BatchUtilities.getDirectory(target);
            // Node scope takes precedence over stream scope. With -n orders -v 3 -p n1, only the
            // version id of n1 inside orders version 3 is exported.
            if (nodeName != null) {
                ConciseNodeBrowser nodeBrowser = browser.getConciseNodeBrowser(streamName, streamVersion);
                Long nodeVersionId = nodeBrowser.getNodeVersionId(nodeName);
                // The browser returns null for a node it does not know; that null becomes a
                // ToolException naming the stream, version and node.
                if (nodeVersionId == null) {
                    throw new ToolException(new ELMessage("SYSTEMTOOLS58040", streamName, streamVersion, nodeName));
                }
                export(null, nodeVersionId, targetPkg);
            } else if (streamName != null) {
                // Stream scope: the name is resolved to a stream id, then to the requested
                // version; a missing version comes back as null.
                StreamVersionDto stream = streamService.getStreamVersion(streamService.getStream(streamName), streamVersion);
                if (stream == null) {
                    throw new ToolException(new ELMessage("SYSTEMTOOLS58029", streamName, String.valueOf(streamVersion)));
                }
                export(stream.getStreamVersionId().getValue(), null, targetPkg);
            } else {
                // With neither -n nor -p, both ids passed on are null.
                export(null, null, targetPkg);
            }
            System.out.println("Connection Points '" + targetPkg.getPath() + "' exported successfully.");
            return true;
        } catch (PackageException e) {
            ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61006"));
            return false;
        } catch (ToolException e) {
            System.out.println(e);
            return false;
        } catch (DBException e) {
            System.out.println(e);
            return false;
        }
    }

    private void export(Long streamVersionId, Long nodeVersionId, File targetPkg) {
        if (archive) {
            connectionPointsService.exportConnectionPointsToArchive(streamVersionId, nodeVersionId, targetPkg);
        } else {
            connectionPointsService.exportConnectionPointsToDirectory(streamVersionId, nodeVersionId, targetPkg);
        }
    }

    @Override
    public String getUsage() {
        // Throws NullPointerException if called before parse, because parser is only created
        // there.
        return parser.getUsage();
    }
}
