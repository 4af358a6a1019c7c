/*
 * Lets a console user pick a lookup file through LookupFileBrowser, checks its permissions and
 * passes it to the injected LookupCompaniesService for import. Failures surface as ToolException
 * and are printed as message SYSTEMTOOLS53039, with an empty path when no file had been chosen
 * yet. Success prints the file's absolute path. Either way it waits for one line of input before
 * returning.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.lookup.LookupFileBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Interactive import lookup parameters action.
 */
public class InteractiveImportLookupParams implements InteractiveAction {
  /**
   * Supplied by the constructor; execute calls importLookupFile on it.
   */
  LookupCompaniesService lookupCompaniesService;

  public InteractiveImportLookupParams(LookupCompaniesService lookupCompaniesService) {
    this.lookupCompaniesService = lookupCompaniesService;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {

    final BufferedReader in = Console.reader();
    File sqlFile = null;

    try {
      // list files
      LookupFileBrowser browser = new LookupFileBrowser();
      browser.listFiles(1);

      // get the package
      sqlFile = browser.getPackage();
      // No file was chosen, so this returns false at once, with no message or pause.
      if (null == sqlFile) {
        return false;
      }
      
      try {
        FileOperations.filePermissionCheck(sqlFile);
      } catch (FileException fe) {
        // Permission failures are rewrapped so that the same handler prints them.
        throw new ToolException(fe.getMsg());
      }

      // Import lookup file using lookup service
      lookupCompaniesService.importLookupFile(sqlFile);

    } catch (ToolException e) {
      if (null == sqlFile) {
        ELMessage.printMessage(new ELMessage("SYSTEMTOOLS53039", "", e.getMsg()));
      } else {
        ELMessage.printMessage(new ELMessage("SYSTEMTOOLS53039", sqlFile.getAbsolutePath(), e.getMsg()));
      }
      try {
        in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    }
    // Reached only when no ToolException was thrown, so sqlFile is non-null here.
    System.out.println("File " + sqlFile.getAbsolutePath() + " successfully imported.");
    try {
      in.readLine();
    } catch (IOException ignored) {
    }
    return true;
  }

  @Override
  public String getUsage() {
    return "Import package";
  }
}
