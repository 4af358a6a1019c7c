/*
 * Exports one application, chosen by name and version, either to an archive or to a directory,
 * through the PackageService given to the constructor. parse checks -n, -v and -t and stores them
 * along with the -a switch. execute resolves the target path, finds the application's UID among
 * the service's applications, and calls the matching export method. Every failure inside execute
 * is printed and turned into false, so BatchTools reports it as a failed command rather than an
 * exception.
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
import com.veldetia.eventlink.services.AppDto;

import java.io.File;
import java.util.List;

public class ExportApplicationPackage implements BatchAction
{
    private PackageService packageService;
    private String name;
    private String version;
    private String target;
    private boolean archive;

    private ArgumentParser parser;

    /**
     * Package-private, so only code in this package can create it.
     */
    ExportApplicationPackage(PackageService packageService)
    {
        this.packageService = packageService;
    }

    /**
     * -c/--command is accepted because the full command line arrives here. Name, version and
     * target are checked in that order, so the first missing one is the error reported.
     */
    public void parse(String [] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "exportapplication");
        StringArgument name = new StringArgument("-n", "Application name");
        StringArgument version = new StringArgument("-v", "Application version");
        StringArgument target = new StringArgument("-t", "Target package or directory name");
        BooleanArgument archive = new BooleanArgument("-a", "If application is exported to archive. Otherwise it is exported to directory");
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

            List extra = parser.parse(args);
            if (extra.isEmpty() == false || help.getValue() == true)
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

            if (name.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53012"));
            this.name = name.getValue();

            if (version.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53013"));
            this.version= version.getValue();

            if (target.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53014"));
            this.target = target.getValue();

            // In execute, true selects exportAppToArchive and false selects exportAppToDirectory,
            // with the same target path either way.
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
            // The target is resolved with getDirectory in both modes, and before the UID lookup,
            // so a path that cannot be resolved fails without querying the service.
            File targetFn = BatchUtilities.getDirectory(target);
            long uid = getAppUid(name, version);

            if (archive)
            {
                packageService.exportAppToArchive(uid, name, version, targetFn);
            }
            else
            {
                packageService.exportAppToDirectory(uid, name, version, targetFn);
            }

            System.out.println("Application package '" + targetFn.getPath() + "' exported successfully.");

            return true;
        } 
        catch (PackageException e)
        {
            // The export's own message is wrapped with this command's message code.
            ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61001"));
            return false;
        }
        catch (ToolException e) 
        {
            // Also covers the no-match case from getAppUid, because this catch comes before the
            // general one.
            System.out.println(e);
            return false;
        }
        catch (Exception e) 
        {
            // Catches anything else from the service calls, such as an application whose version
            // is null, making the equals call in getAppUid throw.
            System.out.println(e);
            return false;
        }
	}

	public String getUsage()
	{
		return parser.getUsage();
	}

    /**
     * Narrows all applications to those with the given name via Utils, then returns the UID of the
     * first one whose version matches exactly. For example, with Billing 1.0 and Billing 2.0
     * present, "-n Billing -v 2.0" yields the second one's UID. "-v 2" matches neither and raises
     * a ToolException carrying the name and version.
     */
    private long getAppUid(String name, String version) throws Exception
    {
        List<AppDto> appDtos = Utils.getSpecificallyNamedApps(packageService.getApps(), name);
        for (AppDto appDto : appDtos)
        {
            if (appDto.getVersion().equals(version))
            {
                return appDto.getUid();
            }
        }

        throw new ToolException(new ELMessage("SYSTEMTOOLS72012", name, version));
    }
}
