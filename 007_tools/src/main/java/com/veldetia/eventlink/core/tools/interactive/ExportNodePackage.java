/*
 * Runs a console dialog that exports one node of a chosen stream version as a package, either to
 * an archive file or to a directory. The StreamBrowser lists the streams, and StreamService checks
 * the typed stream ID and version. The browser then supplies a ConciseNodeBrowser for that stream
 * name and version, which turns the typed node ID into a node name and the name into a node
 * version ID. The user picks the target only after both lookups succeed, and then PackageService
 * is called. Before each return the code reads one more console line, so every message stays on
 * screen until the user presses Enter.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
import com.veldetia.eventlink.core.tools.maintenance.ConciseNodeBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class ExportNodePackage implements InteractiveAction {

	private StreamBrowser browser;
	private StreamService streamService;
	private PackageService packageService;

	public ExportNodePackage(PackageService packageService, StreamBrowser browser, StreamService streamService) {
		this.browser = browser;
		this.streamService = streamService;
		this.packageService = packageService;
	}

	/**
	 * Returns true for these outcomes: no streams, no nodes, an unrecognised answer to the target
	 * or overwrite prompt, or a completed export. Returns false for these: unknown stream or node,
	 * a declined overwrite or continue, or any caught exception.
	 */
	public boolean execute() {
		BufferedReader in = Console.reader();

		String inBuffer;

		try {
			String title = browser.getTitle();
			List<String> lines = browser.getData();
			// An empty stream list ends the action at once. The following readLine only pauses,
			// and its value is discarded.
			if (lines.isEmpty()) {
				System.out.println("There are no streams available.");
				in.readLine();
				return true;
			}
			System.out.println(title);
			for (String line : lines) {
				System.out.println(line);
			}

			System.out.println("\nGive stream ID: ");
			inBuffer = in.readLine();
			// A non-numeric entry such as "12a", an empty line, or end of input (readLine gives
			// null) makes parseInt throw NumberFormatException. The handler below reports it as an
			// invalid number.
			int streamID = Integer.parseInt(inBuffer);

			System.out.println("");
			System.out.println("Give stream version: ");
			inBuffer = in.readLine();
			int streamVersion = Integer.parseInt(inBuffer);

			System.out.println("");
			// The ID and version are looked up as a pair. A null result ends the action with false
			// after showing both typed values.
			StreamVersionDto stream = streamService.getStreamVersion(new StreamId(streamID), streamVersion);

			if (stream == null) {
				System.out.println("\nNo stream found with id " + streamID + " and version " + streamVersion);
				inBuffer = in.readLine();
				return false;
			}

			int version = streamVersion;
			String streamName = stream.getName();

			System.out.println("Given version: " + version);
			System.out.println("");

			// The node listing is keyed by the stream name taken from the DTO plus the typed
			// version, not by the numeric stream ID.
			ConciseNodeBrowser nodeBrowser = browser.getConciseNodeBrowser(streamName, version);
			String nodeTitle = nodeBrowser.getTitle();
			List<String> nodeLines = nodeBrowser.getData();
			if (nodeLines.isEmpty()) {
				System.out.println("There are no nodes available.");
				inBuffer = in.readLine();
				return true;
			}
			System.out.println(nodeTitle);
			for (String line : nodeLines) {
				System.out.println(line);
			}

			System.out.println("\nGive node ID: ");
			inBuffer = in.readLine();
			int nodeID = Integer.parseInt(inBuffer);

			System.out.println("");

			// The typed number is resolved through the node browser. Null means it matched no
			// listed node, and the action returns false.
			String nodeName = nodeBrowser.getNodeName(nodeID);
			if (nodeName == null) {
				System.out.println("Invalid node id: " + nodeID);
				inBuffer = in.readLine();
				return false;
			}

			// The node name, not the typed ID, is the key for the version ID. A missing version ID
			// becomes a ToolException that carries the stream name, version and node name. The
			// ToolException handler prints it and returns false.
			Long nodeVersionId = nodeBrowser.getNodeVersionId(nodeName);

			if (nodeVersionId == null) {
				throw new ToolException(new ELMessage("SYSTEMTOOLS58040", streamName, streamVersion, nodeName));
			}

			System.out.println("\nDo you want the Node Package to be exported to archive? y=archive n=directory :");
			inBuffer = in.readLine();

			// Matching is case-insensitive with no trimming. "Y" or "yes" selects an archive, "n"
			// or "no" selects a directory, and anything else, such as " y" with a leading space,
			// ends the action with true.
			if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y")) {
				File file = InteractiveUtilities.getArchiveFile(null, null);

				// An existing archive file needs confirmation. "y" exports to that same File, "n"
				// returns false, and any other answer prints an invalid option and returns true
				// without exporting.
				if (file.exists()) {
					System.out.println("\nFile " + file.getAbsolutePath() + " already exists. Do you want to replace it?" + " Answer y/n: ");
					inBuffer = in.readLine();

					if (inBuffer.equalsIgnoreCase("no") || inBuffer.equalsIgnoreCase("n")) {
						System.out.println("Export package failed.");
						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return false;
					} else if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y")) {
						packageService.exportNodeToArchive(nodeVersionId, nodeName, streamName, streamVersion, file);
						System.out.println("\nNode Package exported successfully to archive '" + file.getPath() + "'");
					} else {
						System.out.println("Invalid option :" + inBuffer);

						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return true;

					}
				} else {
					packageService.exportNodeToArchive(nodeVersionId, nodeName, streamName, streamVersion, file);
					System.out.println("\nNode Package exported successfully to archive '" + file.getPath() + "'");
				}

			} else if (inBuffer.equalsIgnoreCase("no") || inBuffer.equalsIgnoreCase("n")) {
				File dir = InteractiveUtilities.getDirectory();
				// An existing directory goes through the same three-way confirmation as an
				// existing archive file.
				if (dir.exists()) {
					System.out.println("\nDir " + dir.getAbsolutePath() + " already exists. Do you want to continue?" + " Answer y/n: ");
					inBuffer = in.readLine();

					if (inBuffer.equalsIgnoreCase("no") || inBuffer.equalsIgnoreCase("n")) {
						System.out.println("Export package failed.");
						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return false;
					} else if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y")) {
						packageService.exportNodeToDirectory(nodeVersionId, nodeName, streamName, streamVersion, dir);
						System.out.println("\nNode Package exported successfully to directory '" + dir.getPath() + "'");
					} else {
						System.out.println("Invalid option :" + inBuffer);

						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return true;

					}
				} else {
					packageService.exportNodeToDirectory(nodeVersionId, nodeName, streamName, streamVersion, dir);
					System.out.println("\nNode Package exported successfully to directory '" + dir.getPath() + "'");
				}

			} else {
				System.out.println("Invalid option :" + inBuffer);

				try {
					in.readLine();
				} catch (IOException ex) {
				}
				return true;
			}

			// Only the four export branches reach this point. The code waits for Enter and then
			// reports success.
			inBuffer = in.readLine();
			return true;

		} catch (PackageException e) {
			System.out.println(e);
			try {
				inBuffer = in.readLine();
			} catch (IOException ioe) {
			}
			return false;
		} catch (ToolException e) {
			System.out.println(e);
			try {
				inBuffer = in.readLine();
			} catch (IOException ioe) {
			}
			return false;
		} catch (IOException e) {
			System.out.println("Error occured when reading input. " + e.getMessage());
			try {
				inBuffer = in.readLine();
			} catch (IOException ioe) {
			}
			return false;
		} catch (NumberFormatException e) {
			System.out.println("Invalid number. " + e.getMessage());
			try {
				inBuffer = in.readLine();
			} catch (IOException ioe) {
			}
			return false;
		} catch (DBException e) {
			System.out.println(e);
			try {
				inBuffer = in.readLine();
			} catch (IOException ioe) {
			}
			return false;
		}

	}

	/**
	 * @see com.veldetia.eventlink.core.tools.misc.InteractiveAction#getUsage()
	 */
	public String getUsage() {
		return "Export node package";
	}
}
