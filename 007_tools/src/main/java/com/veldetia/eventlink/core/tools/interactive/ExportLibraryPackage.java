/*
 * Runs a console dialog that exports one library version. execute fetches all libraries from
 * PackageService and shows the list returned by Utils.getUniquelyNamedLibs. The user picks one row
 * by its 1-based position, then picks a version from a second list of the libraries with that
 * name. The chosen uid, name and version go to exportToArchive or exportToDirectory. Each asks
 * again before using a target that already exists, then calls the matching PackageService export.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.LibOutputter;
import com.veldetia.eventlink.core.tools.common.LineOutputter;
import com.veldetia.eventlink.core.tools.common.UniquelyNamedLibOutputter;
import com.veldetia.eventlink.core.tools.common.Utils;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.services.LibDto;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interactive action that handles the exporting of a library package.
 */
public class ExportLibraryPackage implements InteractiveAction
{

    /** Service for getting and exporting libs */
    private PackageService packageService;

    /**
     * Initializes the interactive action.
     */
    public ExportLibraryPackage(PackageService packageService)
    {
        // Single collaborator, used both to list libraries and to export the chosen one.
        this.packageService = packageService;
    }

    /*
     * (non-Javadoc)
     * @see com.veldetia.eventlink.core.tools.misc.InteractiveAction#execute()
     */
    @Override
    public boolean execute()
    {
        try
        {
            // The full list is kept because the second menu is filtered from it after the first
            // choice.
            List<LibDto> libDtos = packageService.getLibs();
            // No libraries is not an error: after a pause the action returns true.
            if (libDtos.isEmpty())
            {
                Console.outputnl("There are no libraries available.");
                Console.pause();
                return true;
            }

            // The first menu and the first lookup both use this derived list. The number the user
            // types indexes it, not the full list.
            List<LibDto> uniquelyNamedLibDtos = Utils.getUniquelyNamedLibs(libDtos);
            LineOutputter outputter = new UniquelyNamedLibOutputter(uniquelyNamedLibDtos);
            outputter.output();

            Console.outputnl();
            int num = Console.inputInt("Give library ID: ");
            // The typed number is 1-based; getNthLib turns out-of-range numbers into null.
            LibDto libDto = getNthLib(uniquelyNamedLibDtos, num);
            if (libDto == null)
            {
                Console.outputnl("Invalid library ID " + num);
                Console.pause();
                return false;
            }

            String name = libDto.getName();
            // The second menu is filtered from the full list by the chosen name, so its numbering
            // starts again at 1.
            List<LibDto> specificallyNamedLibDtos = Utils.getSpecificallyNamedLibs(libDtos, name);
            outputter = new LibOutputter(specificallyNamedLibDtos);
            outputter.output();

            Console.outputnl();
            num = Console.inputInt("Give library version ID: ");
            libDto = getNthLib(specificallyNamedLibDtos, num);
            if (libDto == null)
            {
                Console.outputnl("Invalid library version ID " + num);
                Console.pause();
                return false;
            }

            // uid identifies the exact version to export; name and version also go to the archive
            // file name helper.
            long uid = libDto.getUid();
            String version = libDto.getVersion();

            Console.outputnl();
            boolean archive = Console.inputBool("Do you want the library to be exported to archive? " +
                "y=archive n=directory: ");
            // The archive branch returns false on failure and otherwise falls through to the final
            // true. The directory branch returns its helper's result directly. Both outcomes come
            // out the same.
            if (archive)
            {
                if (exportToArchive(uid, name, version) == false)
                {
                    return false;
                }
            }
            else if (exportToDirectory(uid, name, version))
            {
                return true;
            }
            else
            {
                return false;
            }

            return true;
        }
        catch (PackageException e)
        {
            Console.outputnl(e);
            Console.pause();
            return false;
        }
        catch (ToolException e)
        {
            Console.outputnl(e);
            Console.pause();
            return false;
        }
        catch (IOException e)
        {
            Console.outputnl("Error occured when reading input. " + e.getMessage());
            Console.pause();
            return false;
        }
        catch (NumberFormatException e)
        {
            Console.outputnl("Invalid number. " + e.getMessage());
            Console.pause();
            return false;
        }
        catch (Exception e)
        {
            // Catch-all for anything else, such as a runtime exception from a service call. It
            // prints the stack trace and the message, then returns false.
            e.printStackTrace();
            Console.outputnl(e.getMessage());
            Console.pause();
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.veldetia.eventlink.core.tools.misc.InteractiveAction#getUsage()
     */
    @Override
    public String getUsage()
    {
        return "Export library package";
    }
    
    private boolean exportToArchive(long uid, String name, String version) 
        throws IOException, ToolException, PackageException
    {
        // Unlike the connection points export, the name and version are passed to build the target
        // file.
        File targetFile = InteractiveUtilities.getArchiveFile(name, version);
        // An existing file is replaced only after a yes; a no prints a failure and returns false.
        if (targetFile.exists())
        {
            Console.outputnl("\nFile " + targetFile.getAbsolutePath() + " already exists.");
            boolean overwrite = Console.inputBool("Do you want to replace it? (y/n): ");
            if (!overwrite)
            {
                Console.outputnl("Export package failed.");
                Console.pause();
                return false;
            }
        }
        
        // Runs only after the target is new or confirmed. Exceptions propagate to execute, which
        // prints them and returns false.
        packageService.exportLibToArchive(uid, name, version, targetFile);

        Console.outputnl ("\nLibrary exported successfully to archive '" + targetFile.getPath() + "'");
        Console.pause();
        return true;
    }
    
    private boolean exportToDirectory(long uid, String name, String version) 
        throws IOException, ToolException, PackageException
    {
        // The directory prompt takes no library details, so the same directory can be reused for
        // different libraries after confirmation.
        File targetDir = InteractiveUtilities.getDirectory();
        if (targetDir.exists())
        {
            Console.outputnl("\nDir " + targetDir.getAbsolutePath() + " already exists.");
            boolean overwrite = Console.inputBool("Do you want to continue? (y/n): ");
            if (!overwrite)
            {
                Console.outputnl("Export package failed.");
                Console.pause();
                return false;
            }
        }
        
        // Exports into the chosen directory once it is new or confirmed, then the success message
        // and a pause follow.
        packageService.exportLibToDirectory(uid, name, version, targetDir);
        
        Console.outputnl ("\nLibrary exported successfully to directory '" + targetDir.getPath() + "'");
        Console.pause();
        return true;
    }
    
    private LibDto getNthLib(List<LibDto> libDtos, int num)
    {
        // Converts the 1-based choice to an index. For example, with 2 entries, 1 gives index 0, 3
        // gives index 2, which is out of range, and 0 gives -1; both out-of-range cases return
        // null.
        --num;
        if (num < 0 || num >= libDtos.size())
        {
            return null;
        }
        else
        {
            return libDtos.get(num);
        }
    }

}
