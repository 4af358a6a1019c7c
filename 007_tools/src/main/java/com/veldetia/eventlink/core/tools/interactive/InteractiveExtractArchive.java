/*
 * Extracts a chosen package archive into a directory picked by the user.
 * InteractivePackageBrowser.listPackages shows the packages, and a separate PackageBrowser
 * resolves the typed ID to a file; both are given the same value, 2.
 * InteractiveUtilities.getDirectory supplies the target directory, which is created if missing
 * before ELPackage.extract runs. Every failure prints a message, pauses, and returns false.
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

public class InteractiveExtractArchive implements InteractiveAction
{
  public boolean execute()
  {
    InteractivePackageBrowser browser = new InteractivePackageBrowser();
    PackageBrowser packageBrowser = new PackageBrowser(2);
    BufferedReader in = Console.reader();
    int packageId = 0;
    String inBuffer;
    
    try
    {
      browser.listPackages(2);
      
      System.out.println("\nGive package ID: ");
      inBuffer = in.readLine();
      
      // Non-numeric input throws NumberFormatException, handled below with a false result.
      packageId = Integer.parseInt(inBuffer);
      
      
      File pckFile = packageBrowser.getPackage(packageId);
      
      // A null file means the ID matched no package; the action returns false after a pause.
      if(pckFile==null)
      {
        System.out.println("Invalid package id " + packageId);
        inBuffer = in.readLine();
        return false;
      }

      File targetDir = InteractiveUtilities.getDirectory();
      
      // mkdirs also creates any missing parent directories; its boolean result is not checked.
      if(!targetDir.exists()) targetDir.mkdirs();
      
      
      ELPackage.extract(pckFile, targetDir);
      // Both paths are printed in absolute form, so relative choices are shown in full.
      System.out.println("Archive '" + pckFile.getAbsolutePath() + "' extracted to dir '" + targetDir.getAbsolutePath() + "'");
      inBuffer = in.readLine();
      return true;
    }

    catch (ToolException e) {
      System.out.println(e);
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }
    catch (PackageException e) {
      System.out.println(e);
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }   
    catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }   
    catch (NumberFormatException e) {
      System.out.println("Invalid number. " + e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    } catch (Exception e)
    {
      // Any other exception prints only its message and returns false after a pause.
      System.out.println(e.getMessage());
      try { inBuffer = in.readLine(); } catch(IOException ioe) {}
      return false;
    }
  }

  public String getUsage()
  {
    return "Extract archive";
  }

}
