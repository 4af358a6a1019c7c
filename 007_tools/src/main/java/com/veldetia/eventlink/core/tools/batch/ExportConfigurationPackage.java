/*
 * Exports one configuration, chosen by name and version, to an archive or a directory through an
 * injected PackageService. It mirrors the application export in structure. parse validates and
 * stores the -n, -v and -t values and the -a switch. execute resolves the target, looks up the
 * configuration's UID in the service's list, and calls the archive or directory export. Errors
 * inside execute are printed and reported as false. getUsage depends on parse having created the
 * parser.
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
import com.veldetia.eventlink.services.CfgDto;

import java.io.File;
import java.util.List;

public class ExportConfigurationPackage implements BatchAction
{
    private PackageService packageService;
    private String name;
    private String version;
    private String target;
    private boolean archive;

    private ArgumentParser parser;

    /**
     * Package-private; only code in this package can create it.
     */
    ExportConfigurationPackage(PackageService packageService)
    {
        this.packageService = packageService;
    }

    /**
     * Accepts -c/--command because BatchTools hands over the whole command line. Missing name,
     * version and target are reported in that order. A missing target uses the same message code
     * as the application export.
     */
    public void parse(String [] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "exportconfiguration");
        StringArgument name = new StringArgument("-n", "Configuration name");
        StringArgument version = new StringArgument("-v", "Configuration version");
        StringArgument target = new StringArgument("-t", "Target package or directory name");
        BooleanArgument archive = new BooleanArgument("-a", "If configuration is exported to archive. Otherwise it is exported to directory");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        name.setOptFlag("--name");
        version.setOptFlag("--version");
        target.setOptFlag("--target");
        archive.setOptFlag("--archive");
        help.setOptFlag("--help");
        
    	try 
    	{
            parser = new ArgumentParser();
            parser.addArgument( command );
            parser.addArgument( name );
            parser.addArgument( version );
            parser.addArgument( target );
            parser.addArgument( archive );
            parser.addArgument( help );

            // Any leftover token, or -h, fails parsing so that BatchTools prints the usage text
            // from this parser.
            List extra = parser.parse(args);
            if (extra.isEmpty() == false || help.getValue() == true)
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

            if (name.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53015"));
            this.name = name.getValue();

            if (version.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53016"));
            this.version= version.getValue();

            if (target.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53014"));
            this.target = target.getValue();

            // Read by execute to choose between exportCfgToArchive and exportCfgToDirectory.
            this.archive = archive.getValue();
        }
        catch (IllegalArgumentException e) {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        }
	}

	public boolean execute()
	{
        try 
        {
            // Runs before the lookup, so a target path that cannot be canonicalised is reported
            // before the service is queried.
            File targetFn = BatchUtilities.getDirectory(target);
            long uid = getCfgUid(name, version);

            if (archive)
            {
                packageService.exportCfgToArchive(uid, name, version, targetFn);
            }
            else
            {
                packageService.exportCfgToDirectory(uid, name, version, targetFn);
            }

            System.out.println("Configuration package '" + targetFn.getPath() + "' exported successfully.");

            return true;

        } 
        catch (PackageException e)
        {
            // Wraps the package error's own message with this command's message code.
            ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61002"));
            return false;
        }
        catch (ToolException e) 
        {
            // Includes the not-found ToolException from getCfgUid, which is caught here rather
            // than by the general handler below.
            System.out.println(e);
            return false;
        }
        catch (Exception e) 
        {
            // Any other failure from the service, including a null configuration version reaching
            // equals, is printed and reported as false.
            System.out.println(e);
            return false;
        }
	}

	public String getUsage()
	{
		return parser.getUsage();
	}

    /**
     * Filters the service's configurations by name through Utils, then returns the UID of the
     * first one whose version string is equal. For example, with Base 1.0 and Base 1.1, "-n Base
     * -v 1.1" returns the second UID. "-v 1.10" finds nothing and ends in a ToolException naming
     * both values.
     */
    private long getCfgUid(String name, String version) throws Exception
    {
        List<CfgDto> cfgDtos = Utils.getSpecificallyNamedCfgs(packageService.getCfgs(), name);
        for (CfgDto cfgDto : cfgDtos)
        {
            if (cfgDto.getVersion().equals(version))
            {
                return cfgDto.getUid();
            }
        }

        throw new ToolException(new ELMessage("SYSTEMTOOLS72013", name, version));
    }
}
