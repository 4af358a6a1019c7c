/*
 * Runs a console dialog that exports the configuration of one stream version as a package, either
 * to an archive file or to a directory. The StreamBrowser lists the streams, and StreamService
 * checks the typed stream ID and version. Two yes/no questions follow: whether to include the
 * values of installation site specific parameters, and whether to include the stream layout. Both
 * answers go to PackageService as flags, together with the version ID, name and version held by
 * the returned StreamVersionDto. answeredYes and answeredNo judge every prompt, and before each
 * return the code reads one more line so the message stays until Enter.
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

public class ExportStreamConfigPackage implements InteractiveAction {

	private StreamBrowser browser;
	private PackageService packageService;
	private StreamService streamService;

	public ExportStreamConfigPackage(StreamBrowser browser, StreamService streamService,
	        PackageService packageService) {
		this.browser = browser;
		this.packageService = packageService;
		this.streamService = streamService;
	}

	/**
	 * Returns true for these outcomes: no streams, an unrecognised answer to the target or
	 * overwrite prompt, or a completed export. Returns false for these: unknown stream, an
	 * unrecognised answer to either flag question, a declined overwrite or continue, or any caught
	 * exception.
	 */
	public boolean execute() {
		BufferedReader in = Console.reader();

		String inBuffer;

		try {
			String title = browser.getTitle();
			List<String> lines = browser.getData();
			// With no streams, the code pauses for Enter and then returns true without prompting
			// for anything.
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
			// Non-numeric input, an empty line, or end of input (null from readLine) makes
			// parseInt throw NumberFormatException. That exception is handled near the end of the
			// method.
			int streamID = Integer.parseInt(inBuffer);

			System.out.println("");

			System.out.println("Give stream version: ");
			inBuffer = in.readLine();
			int streamVersion = Integer.parseInt(inBuffer);

			System.out.println("");

			// A null result means the typed ID and version pair was not found, and the action
			// returns false.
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
				
				// The flag starts as true, so only an explicit "n" or "no" clears it. Any answer
				// that is neither yes nor no returns false before a target is asked for.
				boolean exportInstSpecificParams = true;

				if (answeredNo(inBuffer)) {
					exportInstSpecificParams = false;
				} else if (!answeredYes(inBuffer)) {
					System.out.println("Invalid option :" + inBuffer);
					in.readLine();
					return false;
				}
				

				// The layout flag is decided the same way. According to the prompt, leaving it
				// true gives a package that older EventLink versions cannot import.
				boolean exportMetadata = true;

				System.out
		        .println("\nDo you want to export stream layout - such package cannot be imported to older EventLink versions? Answer y/n: ");
					inBuffer = in.readLine();
					

					if (answeredNo(inBuffer)) {
						exportMetadata = false;
					} else if (!answeredYes(inBuffer)) {
						System.out.println("Invalid option :" + inBuffer);
						in.readLine();
						return false;
					}
			
			System.out.println("\nDo you want the Stream Config to be exported to archive? y=archive n=directory :");
			inBuffer = in.readLine();

			// An exact yes selects an archive and an exact no selects a directory. Any other text
			// prints an invalid option and returns true.
			if (answeredYes(inBuffer)) {
				File file = InteractiveUtilities.getArchiveFile(null, null);

				// If the archive file already exists, "y" exports over the same File and "n"
				// returns false. Anything else returns true without exporting.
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
						// The values passed come from the DTO rather than from the typed numbers,
						// and both flags follow them.
						packageService.exportStreamCfgToArchive(stream.getStreamVersionId(), stream.getName(),
						        stream.getStreamVersion(), file, exportInstSpecificParams, exportMetadata);
						System.out.println("\nStream Config Package exported successfully to archive '"
								+ file.getPath() + "'");
					} else {
						System.out.println("Invalid option :" + inBuffer);

						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return true;
					}
				} else {
					packageService.exportStreamCfgToArchive(stream.getStreamVersionId(), stream.getName(),
					        stream.getStreamVersion(), file, exportInstSpecificParams, exportMetadata);
					System.out.println("\nStream Config Package exported successfully to archive '" + file.getPath()
							+ "'");
				}
			} else if (answeredNo(inBuffer)) {
				File dir = InteractiveUtilities.getDirectory();
				// An existing directory gets the same yes, no or other handling as an existing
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
						packageService.exportStreamCfgToDirectory(stream.getStreamVersionId(), stream.getName(),
						        stream.getStreamVersion(), dir, exportInstSpecificParams, exportMetadata);
						System.out.println("\nStream Config Package exported successfully to directory '"
								+ dir.getPath() + "'");
					} else {
						System.out.println("Invalid option :" + inBuffer);

						try {
							in.readLine();
						} catch (IOException ex) {
						}
						return true;
					}
				} else {
					packageService.exportStreamCfgToDirectory(stream.getStreamVersionId(), stream.getName(),
					        stream.getStreamVersion(), dir, exportInstSpecificParams, exportMetadata);
					System.out.println("\nStream Config Package exported successfully to directory '" + dir.getPath()
							+ "'");
				}
			} else {
				System.out.println("Invalid option :" + inBuffer);

				try {
					in.readLine();
				} catch (IOException ex) {
				}
				return true;
			}

			// Only a finished export reaches this point. The code pauses for Enter and then
			// returns true.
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
	 * This is a case-insensitive exact match. "Y" and "YES" count as yes, but " y" and "yep" do
	 * not.
	 */
	private boolean answeredYes(String inBuffer) {
		return inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y");
	}

	/**
	 * Uses the same exact, case-insensitive rule as answeredYes, for "n" and "no".
	 */
	private boolean answeredNo(String inBuffer) {
		return inBuffer.equalsIgnoreCase("no") || inBuffer.equalsIgnoreCase("n");
	}

	/**
	 * @see com.veldetia.eventlink.core.tools.misc.InteractiveAction#getUsage()
	 */
	public String getUsage() {
		return "Export Stream Config package";
	}

}
