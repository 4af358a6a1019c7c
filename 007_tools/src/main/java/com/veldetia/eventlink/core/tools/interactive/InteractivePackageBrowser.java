/*
 * Prints the title and data lines of a PackageBrowser built for a given package type. execute
 * lists type 1 and then waits for Enter. It returns false after printing a ToolException or a read
 * error.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.maintenance.PackageBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/** Interactive package browser */
public class InteractivePackageBrowser implements InteractiveAction {

  /**
   * List available packages to stdout.
   * 
   * @param pkgType
   *          integer defining the type of package
   * 
   * @throws ToolException
   *           on error
   */
  public void listPackages(int pkgType) throws ToolException {
    // A new browser is built on every call from the given type.
    PackageBrowser browser = new PackageBrowser(pkgType);

    // print title and data
    String title = browser.getTitle();
    System.out.println(title);
    List<String> lines = browser.getData();
    for (String string : lines) {
      System.out.println(string);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {
    final BufferedReader in = Console.reader();

    try {
      listPackages(1);
      // Waits for Enter so the listing stays on screen before control returns.
      in.readLine();
    } catch (ToolException e) {
      // A ToolException from listPackages is printed, then one more line is read before returning
      // false.
      System.out.println(e);
      try {
        in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    } catch (IOException e) {
      System.out.println("Error occured when reading input. " + e.getMessage());
      try {
        in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    }
    return true;
  }

  @Override
  public String getUsage() {
    return "list packages";
  }
}
