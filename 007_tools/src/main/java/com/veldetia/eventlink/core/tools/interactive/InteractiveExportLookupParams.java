/*
 * Exports the lookup parameter configuration through LookupCompaniesService and reports the
 * resulting file name. Unlike the other export actions, a failure is printed through ELMessage
 * with a fixed message code instead of plain text.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;

import java.io.BufferedReader;
import java.io.IOException;

public class InteractiveExportLookupParams implements InteractiveAction
{
  LookupCompaniesService lookupCompaniesService;

  public InteractiveExportLookupParams(LookupCompaniesService lookupCompaniesService) {
    this.lookupCompaniesService = lookupCompaniesService;
  }

  public boolean execute() {

    String outFileName = null;
    BufferedReader in = Console.reader();
    String inBuffer;
    try {
      outFileName = lookupCompaniesService.exportLookupFile();

    } catch (ToolException e) {
      // The tool message is passed to ELMessage together with the fixed message code, and false is
      // returned after a pause.
      ELMessage.printMessage(new ELMessage("SYSTEMTOOLS53038", e.getMsg()));
      try { inBuffer = in.readLine(); } catch(IOException ign) {}
      return false;
    }
    // An empty file name means nothing was exported; the action still returns true.
    if (outFileName.isEmpty())
    {
      System.out.println("\nNo lookup parameter configuration found to be exported.");
    } else {
      System.out.println("\nLookup parameter configuration exported successfully to file '" + outFileName + "'");
    }
    // Pause for Enter; an IO error here is ignored, so the result stays true.
    try { inBuffer = in.readLine(); } catch(IOException ign) {}
    return true;
  }

  public String getUsage() {
    return "Export lookup parameters";
  }
}
