/*
 * Batch command that exports the configuration of one stream version as a package, to an archive
 * or a directory. parse requires a name, a numeric version and a target, and records three flags.
 * execute resolves the name to a StreamId, then to the stream version, and passes that version id
 * with the export options to PackageService. Lookup failures become ToolExceptions; like package
 * and database errors, they are printed and turn into a false result.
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
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.io.File;
import java.util.List;

public class ExportStreamConfigPackage implements BatchAction{
	private String name;
	/**
	 * Converted in parse, so a non-numeric -v is rejected before execute runs.
	 */
	private int version;
	private String target;
	private boolean archive;
	/**
	 * Set by -i/--hide. execute inverts it, so with the default of false, installation-specific
	 * parameters are exported.
	 */
	private boolean hide;
	/**
	 * Set by -l/--layout and passed on unchanged as the layout export option.
	 */
	private boolean metadata;
	private ArgumentParser parser;
	private PackageService packageService;
	private StreamService streamService;
	
	public ExportStreamConfigPackage(PackageService packageService, StreamService streamService) {
		this.packageService = packageService;
		this.streamService = streamService;
	}

	@Override
	public void parse(String[] args) throws InitException {
		 StringArgument command = new StringArgument("-c", "exportstreamconfig");
		 StringArgument name = new StringArgument("-n", "Package name");
		 StringArgument version = new StringArgument("-v", "Package version");
		 StringArgument target = new StringArgument("-t", "Target package or directory name");
		 BooleanArgument archive = new BooleanArgument("-a", "If package is exported to archive. Otherwise it is exported to directory");
		 BooleanArgument hideInstParams = new BooleanArgument("-i", "If installation site specific parameters are hidden");
		 BooleanArgument metadata = new BooleanArgument("-l", "If stream layout should be exported");
		 BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

		 command.setOptFlag("--command");
		 name.setOptFlag("--name");
		 version.setOptFlag("--version");
		 target.setOptFlag("--target");
		 archive.setOptFlag("--archive");
		 hideInstParams.setOptFlag("--hide");
		 metadata.setOptFlag("--layout");
		 help.setOptFlag("--help");

		 try {
		 	parser = new ArgumentParser();
		 	parser.addArgument(command);
		 	parser.addArgument(name);
		 	parser.addArgument(version);
		 	parser.addArgument(target);
		 	parser.addArgument(archive);
		 	parser.addArgument(hideInstParams);
		 	parser.addArgument(metadata);
		 	parser.addArgument(help);
		 	
		 	// Unmatched tokens or -h abort parsing with a message that lists the unmatched tokens.
		 	List extra = parser.parse(args);
		 	if (!extra.isEmpty() || help.getValue()) {
		 		throw  new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
		 	}
		 	
		 	if (name.getValue() != null) {
		 		this.name = name.getValue();
		 	} else {
		 		throw new InitException(new ELMessage("SYSTEMTOOLS53012"));
		 	}
		 	if (version.getValue() != null) {
		 		// NumberFormatException is an IllegalArgumentException, so a value such as "2a" is
		 		// reported through the catch below as SYSTEMTOOLS53020.
		 		this.version = Integer.parseInt(version.getValue());
		 	} else {
		 		throw new InitException(new ELMessage("SYSTEMTOOLS53013"));
		 	}
		 	if (target.getValue() != null) {
		 		this.target = target.getValue();
		 	} else {
		 		throw new InitException(new ELMessage("SYSTEMTOOLS53014"));
		 	}
		 	this.archive = archive.getValue();
		 	this.hide = hideInstParams.getValue();
		 	this.metadata = metadata.getValue();
		 	
		 } catch (IllegalArgumentException e) {
		 	throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
		 }
	}

	@Override
	public boolean execute() {
		try {
			File targetPkg = BatchUtilities.getDirectory(target);
			// Checked for null first, so that an unknown name gets its own message and the version
			// lookup only ever receives a non-null id.
			StreamId streamId = streamService.getStream(name);
			
			if (streamId == null) {
				throw new ToolException(new ELMessage("SYSTEMTOOLS58046",name));
			}
			StreamVersionDto ver = streamService.getStreamVersion(streamId, version);
			if (ver == null) {
				// The message names the stream by its numeric id rather than by its name; both the
				// id and the version are converted to strings.
				throw new ToolException(new ELMessage("SYSTEMTOOLS58047",Long.toString(streamId.getValue()),Integer.toString(version)));
			}
			
			// Without -i, hide is false and parameters are exported; with -i they are left out.
			boolean exportInstSpecificParameters = !hide;
			if (archive) {
				packageService.exportStreamCfgToArchive(ver.getStreamVersionId(), name, version, targetPkg, exportInstSpecificParameters, metadata);
			} else {
				packageService.exportStreamCfgToDirectory(ver.getStreamVersionId(), name, version, targetPkg, exportInstSpecificParameters, metadata);
			}
			System.out.println("Stream Config Package '" + targetPkg.getPath() + "' exported successfully.");
			return true;
		} catch (PackageException e) {
			ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61005"));
			return false;							
		} catch (ToolException e) {
			System.out.println(e);
			return false;			
		} catch (DBException e) {
			System.out.println(e);
			return false;			
		}
	}

	@Override
	public String getUsage() {
		// Requires parse to have run first, since parser is null until then.
		return parser.getUsage();
	}

}
