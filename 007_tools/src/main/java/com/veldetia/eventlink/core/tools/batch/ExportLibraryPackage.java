/*
 * Batch command that exports one library, identified by its name and exact version string, to an
 * archive or a directory. parse requires name, version and target, and stores them together with
 * the archive flag. execute looks up the library's uid among all libraries returned by
 * PackageService, then passes uid, name and version to the archive or directory export. Any
 * failure in execute is printed and reported as false.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Utils;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.services.LibDto;

import java.io.File;
import java.util.List;

public class ExportLibraryPackage implements BatchAction {

  private PackageService packageService;

  private String name;
  private String version;
  private String target;
  private boolean archive;

  private ArgumentParser parser;

  /**
   * Package-private, so only code in this package can create the command.
   */
  ExportLibraryPackage(PackageService packageService) {
    this.packageService = packageService;
  }

  @Override
  public void parse(String[] args) throws InitException {
    StringArgument command = new StringArgument("-c", "exportlibrary");
    StringArgument name = new StringArgument("-n", "Library name");
    StringArgument version = new StringArgument("-v", "Library version");
    StringArgument target = new StringArgument("-t", "Target package or directory name");
    BooleanArgument archive = new BooleanArgument("-a", "If Library is exported to archive. Otherwise it is exported to directory");
    BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

    command.setOptFlag("--command");
    name.setOptFlag("--name");
    version.setOptFlag("--version");
    target.setOptFlag("--target");
    archive.setOptFlag("--archive");
    help.setOptFlag("--help");

    try  {
      parser = new ArgumentParser();
      parser.addArgument(command);
      parser.addArgument(name);
      parser.addArgument(version);
      parser.addArgument(target);
      parser.addArgument(archive);
      parser.addArgument(help);

      // Unmatched tokens or -h abort parsing; the message carries the unmatched tokens.
      List extra = parser.parse(args);
      if (!extra.isEmpty() || help.getValue()) {
        throw  new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
      }

      if (name.getValue() != null) {
        this.name = name.getValue();
      }  else {
        throw new InitException(new ELMessage("SYSTEMTOOLS53012"));
      }
      if (version.getValue() != null ) {
        this.version = version.getValue();
      } else {
        throw new InitException(new ELMessage("SYSTEMTOOLS53013"));
      }
      if (target.getValue() != null) {
        this.target = target.getValue();
      } else {
        throw new InitException(new ELMessage("SYSTEMTOOLS53014"));
      }

      // A missing -a leaves the flag false, which selects the directory export.
      this.archive = archive.getValue();

    } catch (IllegalArgumentException e) {
      throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
    }
  }

  @Override
  public boolean execute() {
    try {
      File targetFn = BatchUtilities.getDirectory(target);
      // Throws ToolException before any export starts if no library matches both the name and the
      // version.
      long uid = getLibUid(name, version);
      if (archive) {
        packageService.exportLibToArchive(uid, name, version, targetFn);
      } else {
        packageService.exportLibToDirectory(uid, name, version, targetFn);
      }
      System.out.println("Library package '" + targetFn.getPath() + "' exported successfully.");


      return true;


    } catch (PackageException e) {
      ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61003"));
      return false;
    } catch (ToolException e) {
      System.out.println(e);
      return false;
    } catch (Exception e) {
      System.out.println(e);
      return false;
    }
  }

  @Override
  public String getUsage() {
    // Requires parse to have run first, since parser is null until then.
    return parser.getUsage();
  }

  /**
   * Narrows the full library list to the entries with this name, then returns the uid of the first
   * entry whose version equals the given string exactly. Because "1.0" and "1.0.0" are different
   * strings, asking for 1.0 when only 1.0.0 exists throws ToolException.
   */
  private long getLibUid(String name, String version) throws Exception {
    List<LibDto> libDtos = Utils.getSpecificallyNamedLibs(packageService.getLibs(), name);

    for (LibDto libDto : libDtos)
      if (libDto.getVersion().equals(version))
        return libDto.getUid();
    throw new ToolException(new ELMessage("SYSTEMTOOLS72014", name, version));
  }
  
}
