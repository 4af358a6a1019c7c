/*
 * Console action that archives a package directory. It prints the directories listed by
 * PackageBrowser and reads a numeric ID. It then opens the chosen package to get its default
 * archive name, has InteractiveUtilities turn that name into a target file, and archives the
 * directory to it. It returns true on success. On each handled failure it prints a message, waits
 * for one more input line so the user can read it, and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.maintenance.PackageBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.packages.ELPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class CreateArchive implements InteractiveAction{

	@Override
	public boolean execute(){
		PackageBrowser browser = new PackageBrowser(3);
		String inBuffer;
		int packageId = 0;
		BufferedReader in = Console.reader();
		ELPackage pack = null;
		try {
			List<String> data = browser.getData();
			for(int i=0; i<data.size(); i++){
				System.out.println((data.get(i)));
			}
			System.out.println("\nGive directory ID: ");
			inBuffer = in.readLine();
			// Non-numeric input throws NumberFormatException, which the last catch handles.
			packageId = Integer.parseInt(inBuffer);
			File pckFile = browser.getPackage(packageId);
			// An ID that matches no listed directory gives null here.
			if(pckFile == null){
				System.out.println("Invalid directory id " + packageId);
				inBuffer = in.readLine();
				return false;
			}
			pack = ELPackage.getPackage(pckFile);
			String name = pack.getArchiveDefaultName();
			File targetFile = InteractiveUtilities.getArchiveFile(name);
			
			ELPackage.archive(pckFile, targetFile);
			System.out.println("Archive '" + targetFile.getPath() + "' created.");
			inBuffer = in.readLine();
			// The package is closed only after the archive is written; the PackageException path
			// closes it too if it was opened.
			pack.close();

		} catch (PackageException e) {
			if(pack!=null){
				pack.close();
			}
			System.out.println(e);
			// An IOException from the pause read is ignored, so the original failure still ends
			// with false.
			try{
				inBuffer = in.readLine();
			} catch (IOException ioe){}
			return false;
		} catch (ToolException e) {
			System.out.println(e);
			try{
				inBuffer = in.readLine();
			} catch (IOException ioe){}
			return false;
		} catch (IOException e) {
			System.out.println("Error occured when reading input. " + e.getMessage());
			try{
				inBuffer = in.readLine();
			} catch (IOException ioe){}
			return false;
		} catch (NumberFormatException e){
			System.out.println("Invalid number. " + e.getMessage());
			try{
				inBuffer = in.readLine();
			} catch (IOException ioe){}
			return false;
		}
		return true;
	}

	@Override
	public String getUsage() {
		return "Create application archive";
	}
}
