/*
 * Runs an interactive console import of a whole package through PackageService. It lists packages,
 * reads a numeric id, resolves it to a package file and imports it with ImportOptions(false, true)
 * and an InteractiveMissingDataResolver built on the host browser. An AlreadyInstalledException
 * leads to a y/n prompt, and a confirmation repeats the import with ImportOptions(true, true) and
 * the same resolver. Most outcomes print a message and read one more line before returning, so the
 * user presses Enter to go on. The return value is true on success and on some error paths, and
 * false on invalid input, a declined replace or a PackageException.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.maintenance.HostBrowser;
import com.veldetia.eventlink.core.tools.maintenance.InteractiveMissingDataResolver;
import com.veldetia.eventlink.core.tools.maintenance.MissingDataResolver;
import com.veldetia.eventlink.core.tools.maintenance.PackageBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.services.ImportOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class ImportPackage implements InteractiveAction {
    private PackageService packageService;
    /**
     * Passed into a new missing-data resolver on each execute call.
     */
    private HostBrowser hostBrowser;

    public ImportPackage(PackageService packageService, HostBrowser hostBrowser) {
        this.packageService = packageService;
        this.hostBrowser = hostBrowser;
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
		try {
			browser.listPackages(1);
			System.out.println("\nGive package ID: ");
			try {
				// An IOException is swallowed and leaves inBuffer as "", which the parse below
				// reports as an invalid id.
				inBuffer = in.readLine();
			} catch (IOException ioe) {
			}
			// Unparsable input is reported as an invalid package id.
			try {
				packageId = Integer.parseInt(inBuffer);
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid package id " + inBuffer);
				try {
					inBuffer = in.readLine();
				} catch (IOException ioe) {
				}
				return false;
			}
			pckFile = packageBrowser.getPackage(packageId);
			// Null means no package matches the entered id.
			if (pckFile == null) {
				System.out.println("Invalid package id " + packageId);
				try {
					inBuffer = in.readLine();
				} catch (IOException ioe) {
				}
				return false;
			} else {
				System.out.println("Given package: " + pckFile.getName());
				// One resolver instance is created here and shared by the first import and the
				// confirmed replace.
				MissingDataResolver resolver = new InteractiveMissingDataResolver(hostBrowser);
				try {
					// When the import returns false, the method returns false right away, without
					// a message and without waiting for Enter.
					boolean success = packageService.importPackage(pckFile, new ImportOptions(false, true), resolver);
					if (!success) {
						return false;
					}
					System.out.println("Import package '" + pckFile.getPath() + "' succeeded.");
					try {
						inBuffer = in.readLine();
					} catch (IOException ioe) {
					}
					return true;
				} catch (PackageException pe) {
					System.out.println(pe.toString());
					try {
						inBuffer = in.readLine();
					} catch (IOException ioe) {
					}
					return false;
				} catch (AlreadyInstalledException ae) {
					// Reached when the first import throws AlreadyInstalledException; the user
					// decides whether the replace runs.
					System.out.println("\nPackage already exists in the database, do you want to replace it? Answer y/n: ");
					try {
						inBuffer = in.readLine();
						// Only "y" or "yes", in any letter case, confirms; any other text goes to
						// the failure branch.
						if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y")) {
							try {
								// The first ImportOptions argument is true only on this confirmed
								// replace. A false result of this call is reported as a failure.
								boolean replaced = packageService.importPackage(pckFile, new ImportOptions(true, true), resolver);
								if (!replaced) {
									System.out.println("Import package '" + pckFile.getPath() + "' failed.");
									try {
										inBuffer = in.readLine();
									} catch (IOException ioe) {
									}
									return false;
								}
								System.out.println("Import package '" + pckFile.getPath() + "' succeeded.");
								try {
									inBuffer = in.readLine();
								} catch (IOException ioe) {
								}
								return true;
							} catch (PackageException pe) {
								System.out.println(pe.toString());
								try {
									inBuffer = in.readLine();
								} catch (IOException ioe) {
								}
								return false;
							}
						} else {
							// A declined replace is reported as a failed import.
							System.out.println("Import package '" + pckFile.getPath() + "' failed.");
							try {
								inBuffer = in.readLine();
							} catch (IOException ioe) {
							}
							return false;
						}
					} catch (IOException ioe) {
						// An IOException while reading the answer ends the action with true,
						// without a message.
						return true;
					}

				} finally {
					if (pack != null) {
						pack.close();
					}
				}
			}
		} catch (ToolException te) {
			// A ToolException prints its message, yet the method returns true.
			System.out.println("Import package failed. " + te.getMessage());
			return true;
		} finally {
			if (pack != null) {
				pack.close();
			}
		}

    }

    @Override
    public String getUsage(){
    	// Text shown for this action in the tool's usage listing.
    	return "Import package";
    }
}
