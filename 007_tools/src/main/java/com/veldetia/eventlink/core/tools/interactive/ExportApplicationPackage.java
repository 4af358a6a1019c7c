/*
 * Console action that exports one stored application version. The first list shows one line per
 * distinct application name, and the user picks a 1-based number. The second list shows every
 * stored entry with that name, and the user picks the version. The user then chooses between an
 * archive file and a directory as the target, and PackageService writes the export there. It
 * returns true on success or when no applications exist. An invalid choice, a declined overwrite,
 * or any exception prints a message, pauses, and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.AppOutputter;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.LineOutputter;
import com.veldetia.eventlink.core.tools.common.UniquelyNamedAppOutputter;
import com.veldetia.eventlink.core.tools.common.Utils;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.services.AppDto;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ExportApplicationPackage implements InteractiveAction{

    private PackageService packageService;
    
    public ExportApplicationPackage(PackageService packageService) {
        this.packageService = packageService;
    }
    
    public boolean execute() {
        try {
            List<AppDto> appDtos = packageService.getApps();
            
            // An empty catalogue counts as success, since there is nothing to export.
            if (appDtos.isEmpty()) {
                Console.outputnl("There are no applications available.");
                Console.pause();
                return true;
            }
            
            List<AppDto> uniquelyNamedAppDtos = Utils.getUniquelyNamedApps(appDtos);
            LineOutputter outputter = new UniquelyNamedAppOutputter(uniquelyNamedAppDtos);
            outputter.output();
            
            Console.outputnl();
            int num = Console.inputInt("Give application ID: ");
            // The number typed is 1-based and matches the line numbering of the listed entries;
            // getNthApp gives null when it is out of range.
            AppDto appDto = getNthApp(uniquelyNamedAppDtos, num);
            if (appDto == null) {
                Console.outputnl("Invalid application ID " + num);
                Console.pause();
                return false;
            }
            
            String name = appDto.getName();
            // Versions are filtered from the full list, not the unique-name list, so every stored
            // version of the chosen name is offered.
            List<AppDto> specificallyNamedAppDtos = Utils.getSpecificallyNamedApps(appDtos, name);
            outputter = new AppOutputter(specificallyNamedAppDtos);
            outputter.output();
            
            Console.outputnl();
            num = Console.inputInt("Give application version ID: ");
            appDto = getNthApp(specificallyNamedAppDtos, num);
            if (appDto == null) {
                Console.outputnl("Invalid application version ID " + num);
                Console.pause();
                return false;
            }
            
            long uid = appDto.getUid();
            String version = appDto.getVersion();
            
            Console.outputnl();
            // Answering y writes an archive file; any other accepted answer exports into a
            // directory.
            boolean archive = Console.inputBool("Do you want the application to be exported to archive? y=archive n=directory: ");
            if (archive) {
                if (!exportToArchive(uid, name, version)) {
                    return false;
                }
            } else {
                if (!exportToDirectory(uid, name, version)) {
                    return false;
                }
            }
            
        } catch (PackageException e) {
            Console.outputnl(e);
            Console.pause();
            return false;
        } catch (ToolException e) {
            Console.outputnl(e);
            Console.pause();
            return false;
        } catch (IOException e){
            Console.outputnl("Error occured when reading input. " + e.getMessage());
            Console.pause();
            return false;
        } catch (NumberFormatException e){
            Console.outputnl("Invalid number. " + e.getMessage());
            Console.pause();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Console.outputnl(e.getMessage());
            Console.pause();
            return false;
        }
        return true;
    }

    public String getUsage() {
        return "Export application package";
    }
    
    private boolean exportToArchive(long uid, String name, String version) throws IOException, ToolException, PackageException {
        // The archive file name is derived from both the application name and the version.
        File targetFile = InteractiveUtilities.getArchiveFile(name, version);
        
        // An existing file is replaced only after the user confirms; declining aborts the export
        // with false.
        if (targetFile.exists()) {
            Console.outputnl("\nFile " + targetFile.getAbsolutePath() + " already exists.");
            boolean overwrite = Console.inputBool("Do you want to replace it? (y/n): ");
            if (!overwrite) {
                Console.outputnl("Export package failed.");
                Console.pause();
                return false;
            }
        }
        
        packageService.exportAppToArchive(uid, name, version, targetFile);
        
        Console.outputnl("\nApplication exported successfully to archive '" + targetFile.getPath() + "'");
        Console.pause();
        return true;
    }
    
    private boolean exportToDirectory(long uid, String name, String version) throws IOException, ToolException, PackageException {
        // The directory prompt takes no name or version, so the user chooses the location.
        File targetDir = InteractiveUtilities.getDirectory();
        
        // An existing directory is not cleared; confirming continues the export into it.
        if (targetDir.exists()) {
            Console.outputnl("\nDir " + targetDir.getAbsolutePath() + " already exists.");
            boolean overwrite = Console.inputBool("Do you want to continue? (y/n): ");
            if (!overwrite) {
                Console.outputnl("Export package failed.");
                Console.pause();
                return false;
            }
        }
        
        packageService.exportAppToDirectory(uid, name, version, targetDir);
        
        Console.outputnl("\nApplication exported successfully to directory '" + targetDir.getPath() + "'");
        Console.pause();
        return true;
    }
    
    /**
     * Converts the 1-based choice to a list index. For example, 1 maps to index 0. Both 0 and
     * size+1 give null, and the pre-decrement makes 0 become -1.
     */
    private AppDto getNthApp(List<AppDto> appDtos, int num) {
        if (--num >= 0 && num < appDtos.size()) {
            return appDtos.get(num);
        } else {
            return null;
        }
    }
    
}
