/*
 * Batch command that exports one node of a given stream version as a node package, to an archive
 * or a directory. parse only checks that stream name, node name, version and target are present,
 * and keeps the version as text. execute converts the version to a number, resolves the node's
 * version id through a ConciseNodeBrowser for that stream version, and passes the id with the
 * names to PackageService. A NodePackage is created at the start of execute and closed on the
 * success path and in each catch.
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
import com.veldetia.eventlink.core.tools.packages.NodePackage;
import com.veldetia.eventlink.core.tools.services.PackageService;

import java.io.File;
import java.util.List;

public class ExportNodePackage implements BatchAction{

    private String streamName;
    private String nodeName;
    /**
     * Kept as text; it is converted to int only in execute, so a non-numeric value fails there
     * rather than in parse.
     */
    private String version;
    private String target;
    private boolean archive;

    private ArgumentParser parser;
    private StreamBrowser browser;
    private PackageService packageService;


    public ExportNodePackage(StreamBrowser browser, PackageService packageService) {
        this.browser = browser;
        this.packageService = packageService;
    }

    @Override
    public void parse(String[] args) throws InitException {
        StringArgument command = new StringArgument("-c", "exportnode");
        StringArgument streamName = new StringArgument("-n", "Stream name");
        StringArgument version = new StringArgument("-v", "Stream version");
        StringArgument nodeName = new StringArgument("-p", "Node name");
        StringArgument target = new StringArgument("-t", "Target package or directory name");
        BooleanArgument archive = new BooleanArgument("-a", "If configuration is exported to archive. Otherwise it is exported to directory");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        streamName.setOptFlag("--streamName");
        nodeName.setOptFlag("--nodeName");
        version.setOptFlag("--version");
        target.setOptFlag("--target");
        archive.setOptFlag("--archive");
        help.setOptFlag("--help");

        try {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(streamName);
            parser.addArgument(nodeName);
            parser.addArgument(version);
            parser.addArgument(target);
            parser.addArgument(archive);
            parser.addArgument(help);

            // Unmatched tokens or -h abort parsing with a message that lists the unmatched tokens.
            List extra = parser.parse(args);
            if (!extra.isEmpty() || help.getValue())
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

            // A missing stream name and a missing node name share one message code, so the message
            // alone does not show which was left out.
            if (streamName.getValue() != null)
                this.streamName = streamName.getValue();
            else
                throw new InitException(new ELMessage("SYSTEMTOOLS53015"));

            if (nodeName.getValue() != null)
                this.nodeName = nodeName.getValue();
            else
                throw new InitException(new ELMessage("SYSTEMTOOLS53015"));

            if (version.getValue() != null)
                this.version = version.getValue();
            else
                throw new InitException(new ELMessage("SYSTEMTOOLS53016"));

            if (target.getValue() != null)
                this.target = target.getValue();
            else
                throw new InitException(new ELMessage("SYSTEMTOOLS53014"));

            // A missing -a leaves the flag false, which selects the directory export.
            this.archive = archive.getValue();
        } catch (IllegalArgumentException e) {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        }
    }

    @Override
    public boolean execute() {
        NodePackage nodePackage = new NodePackage();
        try {
            File targetPkg = BatchUtilities.getDirectory(target);
            // With --version 3 this gives stream version 3; "3a" throws NumberFormatException,
            // which the handler below prints before returning false.
            int streamVersion = Integer.parseInt(version);
            // Node names are resolved only within this single stream version, so a node of the
            // same name in another version is not considered.
            ConciseNodeBrowser nodeBrowser = browser.getConciseNodeBrowser(streamName, streamVersion);
            Long nodeVersionId = nodeBrowser.getNodeVersionId(nodeName);

            // The browser returns null for an unknown node, which becomes a ToolException naming
            // the stream, version and node.
            if (nodeVersionId == null) {
                throw new ToolException(new ELMessage("SYSTEMTOOLS58040", streamName, streamVersion, nodeName));
            }

            // Both exports receive the same node version id, names, numeric version and target;
            // only the output form differs.
            if (archive) {
                packageService.exportNodeToArchive(nodeVersionId, nodeName, streamName, streamVersion, targetPkg);
            } else {
                packageService.exportNodeToDirectory(nodeVersionId, nodeName, streamName, streamVersion, targetPkg);
            }
            System.out.println("Node package '" + targetPkg.getPath() + "' exported successfully.");

            nodePackage.close();
            return true;
        } catch (PackageException e) {
            ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61004"));
            nodePackage.close();
            return false;
        } catch (ToolException e) {
            System.out.println(e);
            nodePackage.close();
            return false;
        } catch (NumberFormatException e) {
            System.out.println(e);
            nodePackage.close();
            return false;
        } catch (DBException e) {
            System.out.println(e);
            nodePackage.close();
            return false;
        }
    }

    @Override
    public String getUsage() {
        // Requires parse to have run first, since parser is null until then.
        return parser.getUsage();
    }
}
