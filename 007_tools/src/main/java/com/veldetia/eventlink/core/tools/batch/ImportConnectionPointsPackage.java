/*
 * Implements the importconnectionpoints batch command, importing each file named on the command
 * line through ConnectionPointsService. parse treats all non-flag arguments as the file list and
 * requires at least one. execute processes the files in order and prints a line for each.
 * Duplicated connection points count as a failure unless -r or -i is set. Any failure stops the
 * run with false unless -I is given, in which case the loop continues and still returns true.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.ConnectionPointsService;
import com.veldetia.eventlink.services.network_model.ConnPointResponseDto;

import java.io.File;
import java.util.List;

public class ImportConnectionPointsPackage implements BatchAction {
  /**
   * Non-flag arguments left over by parse; each one is an import file path.
   */
  protected List<String> fileList;
  private boolean replace;
  private boolean ignore;
  /**
   * With -I, execute continues after a failed file and returns true even if some files failed.
   */
  private boolean ignoreAll;
  private ArgumentParser parser;
  private ConnectionPointsService connectionPointsService;
  
  public ImportConnectionPointsPackage(ConnectionPointsService connectionPointsService) {
    this.connectionPointsService = connectionPointsService;
  }

  @Override
  public void parse(String[] args) throws InitException {
    StringArgument command = new StringArgument("-c", "        importconnectionpoints");
    BooleanArgument replace = new BooleanArgument("-r", "        Replace the existing version");
    BooleanArgument ignore = new BooleanArgument("-i", "        Ignore if the connection point has already been installed.");
    BooleanArgument ignoreAll = new BooleanArgument("-I", "Ignore all errors.");
    BooleanArgument help = new BooleanArgument("-h", "        Describe command line args");

    command.setOptFlag("--command");
    replace.setOptFlag("--replace");
    ignore.setOptFlag("--ignore");
    ignoreAll.setOptFlag("--ignoreall");
    help.setOptFlag("--help");

    try {
      parser = new ArgumentParser();

      parser.addArgument(command);
      parser.addArgument(replace);
      parser.addArgument(ignore);
      parser.addArgument(ignoreAll);
      parser.addArgument(help);

      // The leftover non-flag arguments are kept as the files to import.
      fileList = parser.parse(args);
      
      this.replace = replace.getValue();
      this.ignore = ignore.getValue();
      this.ignoreAll = ignoreAll.getValue();
      
      // The same arguments are parsed again to get the leftover list for the check below.
      List<String> extra = parser.parse(args);

// An empty leftover list is the error here: when no file is given, or -h is set, parsing fails
// with SYSTEMTOOLS53022.
if (extra.isEmpty() || help.getValue())
       throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
    }
    catch (IllegalArgumentException e) {
      throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.toString()));
    }
  }
  

  public boolean execute() {
    for (int i = 0; i < fileList.size(); i++) {
      String fileName = fileList.get(i);

      System.out.println("Importing connection points package '" + fileName + "'...");
      try {
        // replace and ignore are passed to the service; the response lists connection points that
        // already existed.
        ConnPointResponseDto responseDto = connectionPointsService.importConnectionPoints(new File(fileName), replace, ignore);
        
        // Treated as a success when no duplicates came back or when -r or -i is set. For example,
        // with two duplicates and neither flag, the ids are printed and, without -I, execute
        // returns false at once, so later files are not imported.
        if (responseDto.getDuplicatedConnPoints().isEmpty() || replace || ignore) {
          System.out.println("Imported connection points package '" + fileName + "' successfully.");
        } else {
          System.out.println("Import connection points package '" + fileName + "' failed.");
          System.out.println("Duplicated connection points:");
          for (String connId : responseDto.getDuplicatedConnPoints()) {
            System.out.println(connId);
          }
          if (!ignoreAll) {
            return false;
          }
        }
      }
      catch (PackageException e) {
        // The package error's message is printed under SYSTEMTOOLS55012 together with the file
        // name.
        ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS55012", fileName));
        if (!ignoreAll) {
          return false;
        }
      }
      catch (ToolException e) {
        System.out.println(e);
        if (!ignoreAll) {
          return false;
        }
      }
    }
    return true;
  }


  public String getUsage() {
    return parser.getUsage();
  }
}
