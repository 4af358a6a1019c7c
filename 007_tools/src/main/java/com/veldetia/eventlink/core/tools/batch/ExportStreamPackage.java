/*
 * Implements the exportstream batch command. parse reads the command line into fields and must run
 * before execute and getUsage, because both use state it sets, including the parser. execute
 * resolves the target path through BatchUtilities and looks up the stream version by name and
 * number through StreamService. It then passes the version id, name and number to PackageService,
 * which exports either to an archive or to a directory. Failures are printed to standard output
 * and reported as a false return rather than rethrown.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.io.File;
import java.util.List;

/**
 *    Exports installed stream to a package.
 */

public class ExportStreamPackage implements BatchAction {
  /**
   * Stream name from -n; together with version it selects the stream version to export.
   */
  private String name;
  /**
   * Integer form of the -v string, parsed in parse.
   */
  private int version;
  private String target;
  /**
   * When true execute writes an archive, otherwise a directory.
   */
  private boolean archive;
  /**
   * Negated before use: true means installation-site-specific parameters are left out of the
   * export.
   */
  private boolean hide;
  private boolean metadata;
  
  /**
   * Created only in parse; getUsage dereferences it, so getUsage must not be called before parse.
   */
  private ArgumentParser parser;

  private PackageService packageService;
  private StreamService streamService;

  public ExportStreamPackage(PackageService packageService, StreamService streamService) {
    this.packageService = packageService;
    this.streamService = streamService;
  }

  /**
   *    Parses command line arguments.
   *
   *    @throws    InitException    if parsing command arguments fails.
   */
  public void parse(String[] args) throws InitException {
    StringArgument command = new StringArgument("-c", "exportstream");
    StringArgument name = new StringArgument("-n", "Package name");
    StringArgument version = new StringArgument("-v", "Package version");
    StringArgument target = new StringArgument("-t", "Target package or directory name");
    BooleanArgument archive = new BooleanArgument("-a", "If package is exported to archive. Otherwise it is exported to directory");
    BooleanArgument hide = new BooleanArgument("-i", "If installation site specific parameters are hidden");
    BooleanArgument metadata = new BooleanArgument("-l", "If stream layout should be exported");
    BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

    command.setOptFlag("--command");
    name.setOptFlag("--name");
    version.setOptFlag("--version");
    target.setOptFlag("--target");
    archive.setOptFlag("--archive");
    hide.setOptFlag("--hide");
    metadata.setOptFlag("--layout");
    help.setOptFlag("--help");

    try {
      parser = new ArgumentParser();
      parser.addArgument(command);
      parser.addArgument(name);
      parser.addArgument(version);
      parser.addArgument(target);
      parser.addArgument(archive);
      parser.addArgument(hide);
      parser.addArgument(metadata);
      parser.addArgument(help);

      // Arguments that match no declared flag come back in this list; any leftover, or -h, aborts
      // with SYSTEMTOOLS53022 carrying the leftovers.
      List extra = parser.parse(args);

      if (!extra.isEmpty() || help.getValue())
       throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

      // -n, -v and -t are all required and are checked in this order, so only the first missing
      // one is reported, each with its own message code.
      if (name.getValue() == null) 
        throw new InitException(new ELMessage("SYSTEMTOOLS53012"));
      this.name = name.getValue();
      
      if (version.getValue() == null) 
        throw new InitException(new ELMessage("SYSTEMTOOLS53013"));
      // A non-numeric -v such as "2a" makes parseInt throw NumberFormatException, a subclass of
      // IllegalArgumentException, so it is caught below and reported as SYSTEMTOOLS53020.
      this.version = Integer.parseInt(version.getValue());
      
      if (target.getValue() == null) 
        throw new InitException(new ELMessage("SYSTEMTOOLS53014"));
      this.target = target.getValue();

      this.archive = archive.getValue();
      this.hide = hide.getValue();
      this.metadata = metadata.getValue();
    }
    catch (IllegalArgumentException e) {
      // Parser errors and bad numbers both surface as InitException with the underlying message
      // text.
      throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
    }
  }

  /**
   *    Executes the command.
   *
   *    @return    true if command executed successfully, otherwise false
   */
  public boolean execute() {
    try {
      // The target is resolved before the stream lookup; the success message prints this resolved
      // path.
      File targetPkg = BatchUtilities.getDirectory(target);
      
      // getStream resolves the name and getStreamVersion picks the numbered version; a null result
      // means no such version and becomes a ToolException naming both.
      StreamVersionDto stream = streamService.getStreamVersion(streamService.getStream(name), version);
      if (stream == null) {
        throw new ToolException( new ELMessage("SYSTEMTOOLS58029", name, String.valueOf(version)));
      }
      
      // -i hides site-specific parameters, so the export flag is its negation: with -i the
      // services receive false.
      boolean exportInstSpecificParameters = !hide;
      
      // The same five values plus the layout flag go to either service call; only the output form
      // differs.
      if (archive) {
        packageService.exportStreamToArchive(stream.getStreamVersionId(), stream.getName(), stream.getStreamVersion(), targetPkg, exportInstSpecificParameters, metadata);
      } else {
        packageService.exportStreamToDirectory(stream.getStreamVersionId(), stream.getName(), stream.getStreamVersion(), targetPkg, exportInstSpecificParameters, metadata);
      }
      
      System.out.println("Stream Package '" + targetPkg.getPath() + "' exported successfully.");
      return true;
    }
    catch (PackageException e) {
      // The package error's message is printed under SYSTEMTOOLS61006; like the other two
      // handlers, this returns false instead of propagating.
      ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61006"));
      return false;
    }
    catch (ToolException e) {
      System.out.println(e);
      return false;
    } catch (DBException e) {
      System.out.println(e);
      return false;
    }
  }

  /**
   *    Returns the usage syntax of the command.
   *
   *    @return    usage syntax of the command
   */
  public String getUsage() {
    return parser.getUsage();
  }
}
