/*
 * Packs a directory into an archive file for the archive command. parse reads the required -n
 * directory and -t target into fields. execute canonicalises both paths and hands them to
 * ELPackage.archive. parse must run before execute and getUsage, since they read what it sets.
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
import com.veldetia.eventlink.core.tools.packages.ELPackage;

import java.io.File;
import java.util.List;

public class CreateArchive implements BatchAction 
{
    private String name;
    private String target;

    /**
     * Created in each parse call before the arguments are read, so getUsage still works when parse
     * throws on bad input.
     */
    private ArgumentParser parser;

    public void parse(String [] args) throws InitException
	{
        // Registered because BatchTools passes the whole command line. Without it, the -c pair
        // would come back as extra arguments and parsing would fail.
        StringArgument command = new StringArgument("-c", "archive");
        StringArgument name = new StringArgument("-n", "Directory name");
        StringArgument target = new StringArgument("-t", "Archive target name");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        name.setOptFlag("--name");
        target.setOptFlag("--target");
        help.setOptFlag("--help");
        
    	try 
    	{
            parser = new ArgumentParser();
            parser.addArgument( command );
            parser.addArgument( name );
            parser.addArgument( target );
            parser.addArgument( help );

            List extra = parser.parse(args);
            // Leftover tokens or -h both make parse throw, which makes BatchTools print this
            // action's usage.
            if (extra.isEmpty() == false || help.getValue() == true) {
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));
            }

            // The local arguments shadow the fields, hence this.name. For example, "-c archive -n
            // out -t out.zip" leaves name "out" and target "out.zip".
            if (name.getValue() == null) {
                throw new InitException(new ELMessage("SYSTEMTOOLS53007"));
            }
            this.name = name.getValue();

            if (target.getValue() == null) {
                throw new InitException(new ELMessage("SYSTEMTOOLS53008"));
            }
            this.target = target.getValue();

        }
        catch (IllegalArgumentException e) {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        }
	}

	public boolean execute()
	{
        try 
        {
            File dir = BatchUtilities.getDirectory(name);
            File targetPkg = BatchUtilities.getArchiveFile(target);

            ELPackage.archive(dir, targetPkg);
            System.out.println("package '" + targetPkg.getPath() + "' compressed");
            return true;
        }

        catch (PackageException e) 
        {
            // Package errors are wrapped in an ELMessage with this tool's code, and path errors
            // from BatchUtilities are printed as they are. Both report false instead of throwing.
            ELMessage.printMessage(new ELMessage(e.getMsg(), "SYSTEMTOOLS61007"));
            return false;
        }
        catch (ToolException e1) 
        {
            System.out.println(e1);
            return false;
        }

	}

	public String getUsage()
	{
		return parser.getUsage();
	}
}
