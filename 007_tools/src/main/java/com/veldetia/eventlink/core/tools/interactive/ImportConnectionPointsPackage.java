/*
 * Runs an interactive console import of connection points from a chosen package. It lists
 * packages, reads a numeric package id, resolves it to a package file and calls
 * ConnectionPointsService.importConnectionPoints with both flags false. If the response reports
 * duplicated connection points, it prints them and asks whether to replace. Only a confirmation
 * triggers a second import with the first flag set to true. Most outcomes print a message and then
 * read one more line before returning, so the text stays on screen until the user presses Enter.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.maintenance.PackageBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.services.network_model.ConnPointResponseDto;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class ImportConnectionPointsPackage implements InteractiveAction {
    /**
     * Used for both the first import attempt and the confirmed replace.
     */
    private ConnectionPointsService connectionPointsService;

    public ImportConnectionPointsPackage(ConnectionPointsService connectionPointsService) {
        this.connectionPointsService = connectionPointsService;
    }

    @Override
    public boolean execute(){
		InteractivePackageBrowser browser = new InteractivePackageBrowser();
		PackageBrowser packageBrowser = new PackageBrowser(1);
		BufferedReader in = Console.reader();
		String inBuffer = "";
		int packageId = 0;
		File pckFile = null;
		ELPackage pack = null;
		ConnPointResponseDto responseDto = null;
		try {
			browser.listPackages(1);
			System.out.println("\nGive package ID: ");
			try {
				// An IOException is swallowed here and leaves inBuffer as "", which then fails to
				// parse and is reported as an invalid id.
				inBuffer = in.readLine();
			} catch (IOException ioe) {}
			// A non-numeric or empty answer is reported as an invalid package id.
			try {
				packageId = Integer.parseInt(inBuffer);
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid package id " + inBuffer);
				try {
					// Reads and discards one line so the message waits for Enter before the method
					// returns false.
					inBuffer = in.readLine();
				} catch (IOException ioe) {}
				return false;
			}
			// A null result means no package matches the id, for example an id that was not in the
			// listed packages.
			pckFile = packageBrowser.getPackage(packageId);
			if (pckFile == null) {
				System.out.println("Invalid package id " + packageId);
				try {
					inBuffer = in.readLine();
				} catch (IOException ioe) {}
				return false;
			}
			System.out.println("Given package: " + pckFile.getName());
			try {
				// The response splits the package's ids into a duplicated list and a fine list,
				// and both are checked below.
				responseDto = connectionPointsService.importConnectionPoints(pckFile, false, false);
				// Any single duplicate is enough to stop and ask the user, even when other ids in
				// the package were fine.
				if (!responseDto.getDuplicatedConnPoints().isEmpty()) {
					System.out.println("\nConnection point already exists in the database:");
					for (String connId : responseDto.getDuplicatedConnPoints()) {
					    System.out.println(connId);
					}
					System.out.println("\nDo you want to replace it? Answer y/n: ");
					try {
						inBuffer = in.readLine();
						// Only "y" or "yes", in any case, confirms. Any other answer falls through
						// to the failure message.
						if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y")) {
							try {
								// This call's response is not inspected, so success is reported
								// whenever it does not throw PackageException.
								connectionPointsService.importConnectionPoints(pckFile, true, false);
								System.out.println("Import connection points package '" + pckFile.getPath() + "' succeeded.");
								try {
									inBuffer = in.readLine();
								} catch (IOException ioe) {}
								return true;
							} catch (PackageException pe) {
								System.out.println(pe.toString());
								try {
									inBuffer = in.readLine();
								} catch (IOException ioe) {}
								return false;
							}
						}
						// Reached for any answer other than y or yes, including an empty line.
						System.out.println("Import connection points package '" + pckFile.getPath() + "' failed.");
						try {
							inBuffer = in.readLine();
						} catch (IOException ioe) {
						    //Nothing to do if error occurs
						}
						return false;
					} catch (IOException ioe) {
					}
				}
				// Reached when there were no duplicates, or when reading the replace answer threw
				// IOException; the outcome then depends only on the fine list from the first call.
				if (responseDto.getFineConnPoints().isEmpty()) {
				    // Unlike the other outcomes, this one returns without waiting for Enter.
				    System.out.println("Import connection points package '" + pckFile.getPath() + "' failed. No connection points has been imported.");
				    return false;
				} else {
				    System.out.println("Import connection points package '" + pckFile.getPath() + "' succeeded.");
				    try {
                        inBuffer = in.readLine();
                    } catch (IOException ioe) {
                    }
				    return true;
				}
			} catch (PackageException pe) {
				// PackageException from the first import call is printed in full with toString, so
				// its class name appears too.
				System.out.println(pe.toString());
				try {
					inBuffer = in.readLine();
				} catch (IOException ioe) {
				}
				return false;
			} finally {
				if (pack != null) {
					pack.close();
				}
			}
		} catch (ToolException te) {
			// A ToolException prints its message but makes the method return true, unlike the
			// other failure paths, which return false.
			System.out.println("Import connection points package failed. " + te.getMessage());
			return true;
		} finally {
			if (pack != null) {
				pack.close();
			}
		}
    }

    @Override
    public String getUsage(){
    	return "Import connection points package";
    }
}
