/*
 * Lets an operator delete unused packages from the console, either all at once or one at a time.
 * execute asks the CleanupService to fill the three ID lists (libraries, applications and
 * configurations) and to report whether any unused package exists. It then calls
 * deleteUnusedPackages with either the full lists or single-entry lists built from the user's
 * choice. The ID lists are fields shared between the listing and deletion steps, so deletion works
 * from whatever the latest listing call put in them. The extra readLine calls after messages pause
 * until Enter is pressed.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.tools.common.CleanupService;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InteractiveDeleteUnusedPackage implements InteractiveAction
{
  /**
   * Filled by listUnusedPackages with IDs as strings; the one-by-one mode checks typed IDs against
   * these lists with contains.
   */
  private List<String> libIDs = new ArrayList<String>();
  private List<String> appIDs = new ArrayList<String>();
  private List<String> cfgIDs = new ArrayList<String>();
  private CleanupService cleanup;
  
  public InteractiveDeleteUnusedPackage(CleanupService cleanup)
  {
    this.cleanup = cleanup;
  }
  
  public boolean execute()
  {
    BufferedReader in = Console.reader();
    String inBuffer = "";
    try {
      // The boolean result says whether any unused package was found; false ends the action at
      // once with true.
      boolean packages = cleanup.listUnusedPackages(libIDs, appIDs , cfgIDs);
      
      if (packages == false)
      {
        System.out.println("There are no unused packages to delete\n");
        inBuffer = in.readLine();
        return true;
      }
      
      System.out.println("\nDo you want to delete all packages or one by one? 1=all, 2=one by one ");
      inBuffer = in.readLine();
      int answer;
      try {
        // A non-numeric answer returns true without deleting anything; numbers other than 1 and 2
        // fall through to the final return true.
        answer = Integer.parseInt(inBuffer);
      }
      catch (NumberFormatException e) { return true; }
      if (answer == 1)
      {
        System.out.println("\nDo you really want to delete all packages? Answer y/n: ");
        try
        {
          inBuffer = in.readLine();
          // Only y or yes, in any letter case, confirms; any other answer skips deletion.
          if (inBuffer.equalsIgnoreCase("yes") || inBuffer.equalsIgnoreCase("y"))
          {
            cleanup.deleteUnusedPackages(libIDs, appIDs, cfgIDs);
            System.out.println("\nAll unused packages deleted.");
            inBuffer = in.readLine();
          }
        }
        catch (IOException e) { return true; }
      } else if (answer == 2)
      {
        while(true)
        {
          // The listing is refreshed at the start of each round, so the ID lists reflect packages
          // deleted in earlier rounds; once none remain the loop ends with true.
          packages = cleanup.listUnusedPackages(libIDs, appIDs , cfgIDs);
          if(packages == false)
          {
            System.out.println("\nAll unused packages deleted.");
            inBuffer = in.readLine();
            return true;
          }
          // Fresh lists each round, so each deletion call carries at most one ID.
          List<String> libs = new ArrayList<String>();
          List<String> apps = new ArrayList<String>();
          List<String> cfgs = new ArrayList<String>();
          boolean validID = true;
          
          System.out.println("\nGive package type you want to delete. l=lib, a=app, c=cfg: ");
          inBuffer = in.readLine();
          int id;
          // Only the first letter is checked, so 'app' or 'A1' both choose applications; input
          // matching no type returns true and leaves the loop.
          if(inBuffer.startsWith("a") || inBuffer.startsWith("A"))
          {
            System.out.println("\nApplication package chosen. Give ID of the package which you want to delete. Any non-numeric value will exit: ");
            inBuffer = in.readLine();
            try {
              id = Integer.parseInt(inBuffer);
            }
            catch (NumberFormatException e) 
            {
              return true; 
            }
            // The parsed int is turned back into a string for the lookup, so typed input '007' is
            // looked up as '7'.
            if(appIDs.contains(""+id))
            {
              apps.add(""+id);
            } else
            {
              validID = false;
            }
          } else if(inBuffer.startsWith("c") || inBuffer.startsWith("C"))
          {
            System.out.println("\nConfiguration package chosen. Give ID of the package which you want to delete. Any non-numeric value will exit: ");
            inBuffer = in.readLine();
            try {
              id = Integer.parseInt(inBuffer);
            }
            catch (NumberFormatException e) { return true; }
            if(cfgIDs.contains(""+id))
            {
              cfgs.add(""+id);
            } else
            {
              validID = false;
            }
          } else if(inBuffer.startsWith("l") || inBuffer.startsWith("L"))
          {
            System.out.println("\nLibrary package chosen. Give ID of the package which you want to delete. Any non-numeric value will exit: ");
            inBuffer = in.readLine();
            try {
              id = Integer.parseInt(inBuffer);
            }
            catch (NumberFormatException e) { return true; }
            if(libIDs.contains(""+id))
            {
              libs.add(""+id);
            } else
            {
              validID = false;
            }
          } else {
            return true;
          }
          // A valid ID deletes just that one package; an invalid one prints a message and restarts
          // the loop with a new listing, deleting nothing.
          if(validID)
          {
            cleanup.deleteUnusedPackages(libs, apps, cfgs);
            System.out.println("\nDeleted package with id " + id);
            inBuffer = in.readLine();
          } else
          {
            System.out.println("\nGiven ID is invalid.");
            inBuffer = in.readLine();
            continue;
          }
        }
      }
  
    } 
    catch (DBException e) {
        // Database failures from listing or deleting end the action with false after a pause.
        System.out.println("Cannot delete unused packages " + e.getMessage());
 
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
      
    } 
    catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }

    
    // Reached after the 'all' branch, or when the numeric answer was neither 1 nor 2.
    return true;
  }

  public String getUsage()
  {
    return "Delete unwanted packages";
  }
}
