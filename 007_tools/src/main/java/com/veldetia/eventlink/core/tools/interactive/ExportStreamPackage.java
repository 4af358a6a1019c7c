/*
 * Runs a console dialog that exports a whole stream version as a package, either to an archive
 * file or to a directory. The StreamBrowser shows the available streams, and StreamService
 * resolves the typed ID and version to a StreamVersionDto. Two yes/no answers follow, about
 * installation site specific parameter values and the stream layout. They become the flags passed
 * with the DTO's version ID, name and version to PackageService. answeredYes and answeredNo decide
 * every prompt, and before each return one more console line is read so the last message stays
 * visible until Enter.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.StreamBrowser;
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

public class ExportStreamPackage implements InteractiveAction {

	private StreamBrowser browser;
	private StreamService streamService;
	private PackageService packageService;

	public ExportStreamPackage(StreamBrowser browser, StreamService streamService, PackageService packageService) {
		this.browser = browser;
		this.streamService = streamService;
		this.packageService = packageService;
	}

	/**
	 * Returns true for these outcomes: an empty stream list, an unrecognised target or overwrite
	 * answer, or a successful export. Returns false for these: unknown stream, an unrecognised
	 * answer to either flag question, a declined overwrite or continue, or a caught exception.
	 */
	public boolean execute() {
		BufferedReader in = Console.reader();

		String inBuffer;

		try {
			String title = browser.getTitle();
			List<String> lines = browser.getData();
			// An empty stream list ends the dialog. The read only waits for Enter.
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
			// parseInt throws NumberFormatException for text such as "abc", an empty line, or null
			// at end of input. The dedicated handler catches it and returns false.
			int streamID = Integer.parseInt(inBuffer);

			System.out.println("");

			System.out.println("Give stream version: ");
			inBuffer = in.readLine();
			int streamVersion = Integer.parseInt(inBuffer);

			System.out.println("");

			// The DTO found here supplies every identifying value that the export call needs. A
			// null result ends the dialog with false.
			StreamVersionDto stream = streamService.getStreamVersion(new StreamId(streamID), streamVersion);

			if (stream == null) {
				System.out.println("\nNo stream found with id " + streamID + " and version " + streamVersion);
				inBuffer = in.readLine();
				return false;
			}

			int version = streamVersion;

			System.out.println("Given version: " + version);
			System.out.println("");

			System.out
					.println("\nDo you want to export the values of installation site specific parameters? Answer y/n: ");
			inBuffer = in.readLine();

			// Both flags default to true, and only an explicit "n" or "no" turns one off. Any
			// other answer aborts with false before a target is chosen.
			boolean exportInstSpecificParams = true;

			if (answeredNo(inBuffer)) {
				exportInstSpecificParams = false;
			} else if (!answeredYes(inBuffer)) {
				System.out.println("Invalid option :" + inBuffer);
				in.readLine();
				return false;
			}

			// The layout flag is set by the same rule. The prompt warns that keeping it gives a
			// package that older EventLink versions cannot import.
			boolean exportMetadata = true;

			System.out
					.println("\nDo you want to export stream layout? Such package cannot be imported to older EventLink versions. Answer y/n: ");
			inBuffer = in.readLine();

			if (answeredNo(inBuffer)) {
				exportMetadata = false;
			} else if (!answeredYes(inBuffer)) {
				System.out.println("Invalid option :" + inBuffer);
				in.readLine();
				return false;
			}

			System.out.println("\nDo you want the Stream Package to be exported to archive? y=archive n=directory :");
			inBuffer = in.readLine();

			// An exact "y" or "yes" selects an archive and an exact "n" or "no" selects a
			// directory. Anything else prints an invalid option and returns true.
			if (answeredYes(inBuffer)) {
				File file = InteractiveUtilities.getArchiveFile(null, null);

				// For an existing archive file, "y" exports to that File and "n" returns false.
				// Any other answer returns true with nothing exported.
				if (file.exists()) {
					System.out.println("\nFile " + file.getAbsolutePath() + " already exists. Do you want to replace it?"
							+ " Answer y/n: ");
					inBuffer = in.readLine();

					if (answeredNo(inBuffer)) {
						System.out.println("Export package failed.");
						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return false;
					} else if (answeredYes(inBuffer)) {
						// The DTO's version ID, name and version are passed together with both
						// flags.
						packageService.exportStreamToArchive(stream.getStreamVersionId(), stream.getName(),
								stream.getStreamVersion(), file, exportInstSpecificParams, exportMetadata);
						System.out.println("\nStream Package exported successfully to archive '" + file.getPath() + "'");
					} else {
						System.out.println("Invalid option :" + inBuffer);

						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return true;
					}
				} else {
					packageService.exportStreamToArchive(stream.getStreamVersionId(), stream.getName(),
							stream.getStreamVersion(), file, exportInstSpecificParams, exportMetadata);
					System.out.println("\nStream Package exported successfully to archive '" + file.getPath() + "'");
				}
			} else if (answeredNo(inBuffer)) {
				File dir = InteractiveUtilities.getDirectory();
				// An existing directory is confirmed with the same three outcomes as an existing
				// archive file.
				if (dir.exists()) {
					System.out.println("\nDir " + dir.getAbsolutePath() + " already exists. Do you want to continue?"
							+ " Answer y/n: ");
					inBuffer = in.readLine();

					if (answeredNo(inBuffer)) {
						System.out.println("Export package failed.");
						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return false;
					} else if (answeredYes(inBuffer)) {
						packageService.exportStreamToDirectory(stream.getStreamVersionId(), stream.getName(),
								stream.getStreamVersion(), dir, exportInstSpecificParams, exportMetadata);
						System.out.println("\nStream Package exported successfully to directory '" + dir.getPath() + "'");
					} else {
						System.out.println("Invalid option :" + inBuffer);

						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return true;
					}
				} else {
					packageService.exportStreamToDirectory(stream.getStreamVersionId(), stream.getName(),
							stream.getStreamVersion(), dir, exportInstSpecificParams, exportMetadata);
					System.out.println("\nStream Package exported successfully to directory '" + dir.getPath() + "'");
				}
			} else {
				System.out.println("Invalid option :" + inBuffer);

				try {
					in.readLine();
				} catch (IOException ex) {
				}
				return true;
			}

			// Only after one of the four export calls does the code pause here and then return
			// true.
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
	 * Matching is case-insensitive but exact. "N" and "No" count as no, but "no " with a trailing
	 * space does not.
	 */
	private boolean answeredNo(String inBuffer) {
		return inBuffer.equalsIgnoreCase("no") || inBuffer.equalsIgnoreCase("n");
	}

	/**
	 * Uses the same exact rule for yes: "y" or "yes" in any letter case.
	 */
	private boolean answeredYes(String inBuffer) {
		return inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y");
	}

	/**
	 * @see com.veldetia.eventlink.core.tools.misc.InteractiveAction#getUsage()
	 */
	public String getUsage() {
		return "Export stream package";
	}
}
