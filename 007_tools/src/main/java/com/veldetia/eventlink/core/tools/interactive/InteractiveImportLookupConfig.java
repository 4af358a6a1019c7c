/*
 * Imports lookup server and table configurations from a file chosen with LookupFileBrowser. The
 * file passes FileOperations.filePermissionCheck before
 * LookupServerService.importLookupServerConfig reads it. Any failure is reported through a single
 * ToolException handler, which includes the file path once a file has been picked.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.lookup.LookupFileBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class InteractiveImportLookupConfig implements InteractiveAction
{
  LookupServerService lookupServerService;

  public InteractiveImportLookupConfig(LookupServerService lookupServerService) {
    this.lookupServerService = lookupServerService;
  }

  public boolean execute()
  {
    File importFile = null;
    
    BufferedReader in = Console.reader();    
    LookupFileBrowser browser = new LookupFileBrowser();
    
    try {
      browser.listFiles(2);
      
      importFile = browser.getPackage();
      // If no file is chosen, the action returns false with no message or pause.
      if(importFile==null) return false;
      try {
        // A FileException from the permission check is rethrown as a ToolException, so the single
        // handler below reports it with the file path.
        FileOperations.filePermissionCheck(importFile);
      } catch (FileException e) { throw new ToolException(e.getMsg()); }
      boolean success = lookupServerService.importLookupServerConfig(importFile);
      // The success flag only controls the confirmation message and pause; the method returns true
      // in both cases.
      if(success) {
        System.out.println("\nLookup server and table configuration imported successfully.");
        try { in.readLine(); } catch(IOException ioe) {}
      }
      return true;
    }

    catch (ToolException e) {
      // importFile is still null when listing or choosing failed, so the message names the path
      // only when a file was picked.
      if(importFile==null) System.out.println("Error occured when importing lookup configurations: " + e.getMsg());
      else System.out.println("Error occured when importing lookup configuration file " + importFile.getAbsolutePath() + ": " + e.getMsg());
      try { in.readLine(); } catch(IOException ioe) {}
      return false;
    }

  }

  public String getUsage()
  {
    return "Import lookup server and table configurations";
  }
}
