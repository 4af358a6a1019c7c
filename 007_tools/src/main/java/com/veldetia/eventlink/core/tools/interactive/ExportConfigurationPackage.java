/*
 * Console action that exports one stored configuration version. It follows the same two-step
 * selection as the application export, over CfgDto entries from PackageService. First the user
 * picks a distinct configuration name by its 1-based number. Then the user picks a version among
 * all entries with that name, and chooses whether the target is an archive file or a directory.
 * Success, or an empty catalogue, returns true. An out-of-range number, a declined overwrite, or
 * any caught exception prints a message, pauses, and returns false.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.common.CfgOutputter;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.common.LineOutputter;
import com.veldetia.eventlink.core.tools.common.UniquelyNamedCfgOutputter;
import com.veldetia.eventlink.core.tools.common.Utils;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.services.CfgDto;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ExportConfigurationPackage implements InteractiveAction{

    private PackageService packageService;

    public ExportConfigurationPackage(PackageService packageService) {
        this.packageService = packageService;
    }

    public boolean execute() {
        try {
            List<CfgDto> cfgDtos = packageService.getCfgs();

            // With no configurations stored, the action ends as a success without prompting.
            if (cfgDtos.isEmpty()) {
                Console.outputnl("There are no configurations available.");
                Console.pause();
                return true;
            }

            List<CfgDto> uniquelyNamedCfgDtos = Utils.getUniquelyNamedCfgs(cfgDtos);
            LineOutputter outputter = new UniquelyNamedCfgOutputter(uniquelyNamedCfgDtos);
            outputter.output();
            
            Console.outputnl();
            int num = Console.inputInt("Give configuration ID: ");
            // getNthCfg treats the typed number as 1-based and gives null outside 1..size.
            CfgDto cfgDto = getNthCfg(uniquelyNamedCfgDtos, num);
            if (cfgDto == null) {
                Console.outputnl("Invalid configuration ID " + num);
                Console.pause();
                return false;
            }

            String name = cfgDto.getName();
            // Versions come from the full list filtered by the chosen name, so every stored
            // version of it is listed again with its own numbering.
            List<CfgDto> specificallyNamedCfgDtos = Utils.getSpecificallyNamedCfgs(cfgDtos, name);
            outputter = new CfgOutputter(specificallyNamedCfgDtos);
            outputter.output();

            Console.outputnl();
            num = Console.inputInt("Give configuration version ID: ");
            cfgDto = getNthCfg(specificallyNamedCfgDtos, num);
            if (cfgDto == null) {
                Console.outputnl("Invalid configuration version ID " + num);
                Console.pause();
                return false;
            }

            long uid = cfgDto.getUid();
            String version = cfgDto.getVersion();

            Console.outputnl();
            // y selects an archive file target; other accepted answers select a directory.
            boolean archive = Console.inputBool("Do you want the configuration to be exported to archive? y=archive n=directory: ");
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

    private boolean exportToArchive(long uid, String name, String version) throws IOException, ToolException, PackageException {
        // The archive file name is built from the configuration name and version.
        File targetFile = InteractiveUtilities.getArchiveFile(name, version);

        // An existing archive is overwritten only if the user confirms; otherwise the export stops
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

        packageService.exportCfgToArchive(uid, name, version, targetFile);

        Console.outputnl("\nConfiguration exported successfully to archive '" + targetFile.getPath() + "'");
        Console.pause();
        return true;
    }
    
    private boolean exportToDirectory(long uid, String name, String version) throws IOException, ToolException, PackageException {
        File targetDir = InteractiveUtilities.getDirectory();

        // An existing directory is kept and exported into once the user confirms, rather than
        // being replaced.
        if (targetDir.exists()) {
            Console.outputnl("\nDir " + targetDir.getAbsolutePath() + " already exists.");
            boolean overwrite = Console.inputBool("Do you want to continue? (y/n): ");
            if (!overwrite) {
                Console.outputnl("Export package failed.");
                Console.pause();
                return false;
            }
        }

        packageService.exportCfgToDirectory(uid, name, version, targetDir);

        Console.outputnl("\nConfiguration exported successfully to directory '" + targetDir.getPath() + "'");
        Console.pause();
        return true;
    }
    
    public String getUsage() {
        return "Export configuration package";
    }
    
    /**
     * Maps the 1-based choice to a list index through the pre-decrement. For example, 3 with five
     * entries returns index 2, while 0 becomes -1 and returns null.
     */
    private CfgDto getNthCfg(List<CfgDto> cfgDtos, int num) {
        if (--num >= 0 && num < cfgDtos.size()) {
            return cfgDtos.get(num);
        } else {
            return null;
        }
    }

}
