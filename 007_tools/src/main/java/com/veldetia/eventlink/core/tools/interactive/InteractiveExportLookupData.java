/*
 * Exports the data of one lookup table picked by the user. LookupTableBrowser.listTables presents
 * the tables and returns the chosen name. LookupDataTables.exportLookupData writes the data and
 * returns the file name, and the result is shown before waiting for Enter.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.lookup.LookupDataTables;
import com.veldetia.eventlink.core.tools.lookup.LookupTableBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.IOException;

public class InteractiveExportLookupData implements InteractiveAction
{
  public boolean execute()
  {
    LookupTableBrowser browser = new LookupTableBrowser();
    BufferedReader in = Console.reader();
    
    try {
      LookupDataTables tables = new LookupDataTables();

      String table = browser.listTables();
      // A null choice means no table was selected; the action returns false without a pause.
      if(table == null) return false;

      String fileName = tables.exportLookupData(table);
      // A null file name returns false after a pause, while an empty name means the table was
      // empty and no file was written.
      if(fileName == null)
      {
        in.readLine();
        return false;
      }

      if(fileName.equals("")) System.out.println("\nLookup data table '" + table + "' is empty, no export file created.");
      else System.out.println("\nLookup data table '" + table + "' exported successfully to file '" + fileName + "'.");

      in.readLine();
    }  

    catch (ToolException e) {
      // Export failures print the tool message, pause, and return false; input errors are handled
      // the same way in the next handler.
      System.out.println("Error occured when exporting lookup data: " + e.getMsg());
      try { in.readLine(); } catch(IOException ioe) {}
      return false;
    }   
    catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      try { in.readLine(); } catch(IOException ioe) {}
      return false;
    }
    return true;
  }

  public String getUsage()
  {
    return "Export lookup table data";
  }
}
