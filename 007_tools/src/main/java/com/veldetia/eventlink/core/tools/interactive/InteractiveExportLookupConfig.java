/*
 * Exports lookup server and table configurations to a file through LookupServerService and reports
 * the outcome on the console. The service returns the file name, and an empty name is reported as
 * nothing having been exported.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupServerService;

import java.io.BufferedReader;
import java.io.IOException;

public class InteractiveExportLookupConfig implements InteractiveAction
{
  LookupServerService lookupServerService;

  public InteractiveExportLookupConfig(LookupServerService lookupServerService) {
    this.lookupServerService = lookupServerService;
  }

  public boolean execute()
  {
    BufferedReader in = Console.reader();
    String inBuffer;
    try {
      String filename = lookupServerService.exportLookupServerConfigurations();

      // The file name is only shown in the message; an empty string selects the nothing-to-export
      // text.
      if(filename.equals("")) System.out.println("\nNo lookup server and table configuration found to be exported.");
      else System.out.println("\nLookup server and table configuration exported successfully to file '" + filename + "'");
      
      // Waits for Enter so the message stays visible before the action returns true.
      inBuffer = in.readLine();
    } 

    catch (ToolException e) {
      // Export failures return false with the tool message; the extra read only pauses and ignores
      // its own IO error.
      System.out.println("Error occured when exporting lookup configurations: " + e.getMsg());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }   
    catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }
    return true;
  }

  public String getUsage()
  {
    return "Export lookup server and table configurations";
  }
}
