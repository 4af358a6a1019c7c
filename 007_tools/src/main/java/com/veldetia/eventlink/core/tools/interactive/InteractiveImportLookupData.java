/*
 * Lets a console user pick a lookup data file, checks its permissions, derives a table name from
 * the file name and hands the table, the file name and a drop flag to
 * LookupDataTables.importLookupData. If the table already exists the user must confirm: y or yes
 * sets the drop flag, n or no cancels, and any other answer is rejected. After a result or error
 * message it reads one more line so the text stays visible until Enter. A ToolException anywhere
 * ends with a printed error and false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.lookup.LookupDataTables;
import com.veldetia.eventlink.core.tools.lookup.LookupFile;
import com.veldetia.eventlink.core.tools.lookup.LookupFileBrowser;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Interactive import lookup data from file.
 */
public class InteractiveImportLookupData implements InteractiveAction {
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean execute() {

    LookupFileBrowser browser = new LookupFileBrowser();
    // Stays null until the browser returns a file; the ToolException handler uses this to choose
    // between the message with a path and the one without.
    File dataFile = null;
    String fileName = "";
    String table = "";
    boolean dropTableFlag = false;

    final BufferedReader in = Console.reader();
    String inBuffer = "";

    try {

      LookupDataTables tables = new LookupDataTables();

      // list files
      browser.listFiles(3);

      // get the package
      dataFile = browser.getPackage();
      // Null means no file was chosen, so this returns false without a message or pause.
      if (null == dataFile) {
        return false;
      }
      fileName = dataFile.getName();

      try {
        // The check is made on the file at the path the browser returned.
        FileOperations.filePermissionCheck(dataFile);
      } catch (FileException fe) {
        // Rewrapping the permission failure lets the single ToolException handler below report it.
        throw new ToolException(fe.getMsg());
      }
      
      table = LookupFile.getTableNameFromDataDMPFileName(fileName);
      // Only TABLE_EXISTS leads to a question; for any other status the import runs with the drop
      // flag still false.
      LookupDataTables.TableStatus status = tables.checkTable(table);

      if (status == LookupDataTables.TableStatus.TABLE_EXISTS) {
        // ask whether to replace the existing data

        System.out.println("\nTable '" + table + "' already exists in the database, do you want to replace it?" + " Answer y/n: ");

        // If reading the answer throws IOException, it is ignored and the import below goes ahead
        // with the drop flag false.
        try {
          inBuffer = in.readLine();
          if ((inBuffer.equalsIgnoreCase("yes")) || (inBuffer.equalsIgnoreCase("y"))) {
            // drop table
            dropTableFlag = true;
          } else if ((inBuffer.equalsIgnoreCase("no")) || (inBuffer.equalsIgnoreCase("n"))) {
            System.out.println("Importing file '" + dataFile.getPath() + "' canceled.");
            in.readLine();
            return false;
          } else {
            System.out.println("Inappropriate answer " + inBuffer);
            in.readLine();
            return false;
          }

        } catch (IOException ignored) {
        }
      }

      tables.importLookupData(table, fileName, dropTableFlag);

      System.out.println("\nLookup data imported successfully.");
      try {
        in.readLine();
      } catch (IOException ioe) {
      }
      return true;
    }

    catch (ToolException e) {
      if (null == dataFile) {
        System.out.println("Error occured when importing lookup data: " + e.getMsg());
      } else {
        System.out.println("Error occured when importing lookup data file " + dataFile.getAbsolutePath()
            + ": " + e.getMsg());
      }
      try {
        in.readLine();
      } catch (IOException ioe) {
      }
      return false;
    }

  }

  @Override
  public String getUsage() {
    return "Import lookup table data";
  }
}
