/*
 * Implements the import batch command, importing each package file named on the command line
 * through PackageService. parse keeps the non-flag arguments as the file list, requires at least
 * one, and stores the flags, with -H naming a host. For each file, execute builds new
 * ImportOptions and a BatchMissingDataResolver from HostBrowser, the host and the -p and -s flags,
 * then runs the import. A failure ends the run with false unless -I is set; -i also lets an
 * already-installed package pass.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.maintenance.BatchMissingDataResolver;
import com.veldetia.eventlink.core.tools.maintenance.HostBrowser;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.services.ImportOptions;

import java.io.File;
import java.util.List;

public class ImportPackage implements BatchAction {
  protected List<String> fileList;
  private boolean replace;
  private boolean ignoreAll;
  /**
   * With -i, an AlreadyInstalledException is printed but does not stop the run.
   */
  private boolean ignore;
  /**
   * Negated when ImportOptions is built, so -S passes false as the second option.
   */
  private boolean ignoreScalability;
  private boolean schedule;
  private boolean parameter;
  /**
   * Set only when -H is given; otherwise it stays null and is passed to the resolver as null.
   */
  private String host;
  private ArgumentParser parser;
  private PackageService packageService;
  private HostBrowser hostBrowser;

  public ImportPackage(PackageService packageService, HostBrowser hostBrowser) {
    this.packageService = packageService;
    this.hostBrowser = hostBrowser;
  }

  /** {@inheritDoc} */
  public void parse(String[] args) throws InitException {
    StringArgument command = new StringArgument("-c", "        import");
    BooleanArgument replace = new BooleanArgument("-r", "        Replace the existing version");
    BooleanArgument ignore = new BooleanArgument("-i", "        Ignore if the package has already been installed.");
    BooleanArgument ignoreAll = new BooleanArgument("-I", "Ignore all errors.");
    BooleanArgument ignoreScalability = new BooleanArgument("-S", "Ignore all node's scalability setting if the setting exists.");
    BooleanArgument help = new BooleanArgument("-h", "        Describe command line args");
    BooleanArgument parameter = new BooleanArgument("-p", "Replace all installation site specific parameters.");
    BooleanArgument schedule = new BooleanArgument("-s", "Replace all schedule settings.");
    StringArgument host = new StringArgument("-H", "        Host name that will replace all unknown hosts in the configuration.");

    command.setOptFlag("--command");
    replace.setOptFlag("--replace");
    ignoreAll.setOptFlag("--ignoreall");
    ignore.setOptFlag("--ignore");
    help.setOptFlag("--help");
    parameter.setOptFlag("--parameters");
    schedule.setOptFlag("--schedules");
    ignoreScalability.setOptFlag("--ignorescalability");
    // The long form is --Host with a capital H.
    host.setOptFlag("--Host");

    try {
      parser = new ArgumentParser();

      parser.addArgument(command);
      parser.addArgument(replace);
      parser.addArgument(ignoreAll);
      parser.addArgument(ignore);
      parser.addArgument(ignoreScalability);
      parser.addArgument(help);
      parser.addArgument(parameter);
      parser.addArgument(schedule);
      parser.addArgument(host);

      // The non-flag arguments returned by the parser are the package files to import.
      fileList = parser.parse(args);
      
      this.replace = replace.getValue();
      this.ignoreAll = ignoreAll.getValue();
      this.ignore = ignore.getValue();
      this.ignoreScalability = ignoreScalability.getValue();
      this.parameter = parameter.getValue();
      this.schedule = schedule.getValue();
      if (host.getValue() != null)
        this.host = host.getValue();
      
      // The arguments are parsed again so the leftovers can be checked below.
      List<String> extra = parser.parse(args);

      // When no file is named, or -h is set, parsing fails with SYSTEMTOOLS53022 and the
      // leftovers, which may be empty.
      if (extra.isEmpty() || help.getValue())
       throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
    }
    catch (IllegalArgumentException e) {
      throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.toString()));
    }
  }

  /** {@inheritDoc} */
  public boolean execute() {
    for (int i = 0; i < fileList.size(); i++) {
      String fileName = fileList.get(i);

      System.out.println("Importing package '" + fileName + "'...");
      try {
        // A new resolver is built for each file from hostBrowser, host and the -p and -s flags;
        // ImportOptions takes replace and the inverse of -S.
        packageService.importPackage(new File(fileName), new ImportOptions(replace, !ignoreScalability), new BatchMissingDataResolver(hostBrowser, host, parameter, schedule));
        System.out.println("Imported package '" + fileName + "' successfully.");
      }
      catch (PackageException e) {
        ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS55012", fileName));
        // Without -I the first failing file ends the run, and files after it are not imported.
        if (!ignoreAll)
          return false;
      }
      catch (AlreadyInstalledException e) {
        System.out.println(e.toString());
        // Either -i or -I lets the loop continue to the next file after printing the message.
        if (!ignoreAll && !ignore)
          return false;
      }
      catch (ToolException e) {
        System.out.println(e);
        if (!ignoreAll)
          return false;
      }
    }

    // Reached only when every file imported or every failure was tolerated by -I or -i.
    return true;
  }

  /** {@inheritDoc} */
  public String getUsage() {
    return parser.getUsage();
  }
}
