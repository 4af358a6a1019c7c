/*
 * Extracts a packaged archive into a target directory. parse requires both -n (archive) and -t
 * (target), checked in that order. execute turns the two names into File objects through
 * BatchUtilities, creates the target directory when it is absent, and passes both to
 * ELPackage.extract. A ToolException from resolving the names or a PackageException from
 * extraction is printed, and execute returns false.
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

public class BatchExtractArchive implements BatchAction
{
    /**
     * The locals in parse have the same names as these fields, which is why parse writes them
     * through this.
     */
    private String name;
    private String target;
    private ArgumentParser parser;

    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "extract");
        StringArgument name = new StringArgument("-n", "Archive name");
        StringArgument target = new StringArgument("-t", "Target directory name");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        name.setOptFlag("--name");
        target.setOptFlag("--target");
        help.setOptFlag("--help");

        try
        {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(name);
            parser.addArgument(target);
            parser.addArgument(help);

            List extra = parser.parse(args);

            if (!extra.isEmpty() || help.getValue())
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

            // name is checked before target, so when both are missing only the name error is
            // raised.
            if (name.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53009"));

            this.name = name.getValue();

            if (target.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53010"));

            this.target = target.getValue();
        }
        catch (IllegalArgumentException e)
        {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        }
    }

    public boolean execute()
    {
        try
        {
            File arch = BatchUtilities.getArchiveFile(name);
            File targetDir = BatchUtilities.getDirectory(target);

            // mkdirs also creates any missing parent directories, so a nested target such as
            // out/a/b is made in one step.
            if (! targetDir.exists())
                targetDir.mkdirs();

            ELPackage.extract(arch, targetDir);
            // Absolute paths are printed, so the message shows where the relative names resolved.
            System.out.println("Archive '" + arch.getAbsolutePath() + "' extracted to dir '" + targetDir.getAbsolutePath() + "'");
            return true;
        }
        catch (ToolException e)
        {
            System.out.println(e);
            return false;
        }
        catch (PackageException e)
        {
            System.out.println(e);
            return false;
        }
    }

    public String getUsage()
    {
        return parser.getUsage();
    }
}
