/*
 * Lets a console user set the default working directory by updating the user.dir system property.
 * It shows the current value, reads a path and keeps the current value when the input is empty.
 * Otherwise it creates the directory when missing and checks its permissions through
 * FileOperations.dirPermissionCheck, then stores the absolute path. It returns true after printing
 * the new default, and false when the directory cannot be created, the permission check throws
 * FileException, or reading input fails.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

public class InteractiveChangeCurrentDirectory implements InteractiveAction {
    @Override
    public boolean execute() {
        BufferedReader in = Console.reader();
        String dirName = new String();
        try {
            String currentDir = System.getProperty("user.dir");
            // Give the default dir
            System.out.println("Current directory is the default directory where all the archives and \ndirectories are read from and written to.");
            System.out.println("Give the directory path which is used as default directory [" + currentDir + "] :");
            dirName = in.readLine();
            // A null line at end of input counts as empty, so the property is left unchanged.
            if (dirName == null || dirName.length() == 0) {
                dirName = currentDir;
            } else {
                File dir = new File(dirName);
                try {
                    // we will create the requested directory if it does not exist
                    if (!dir.exists()) {
                        // mkdirs also creates any missing parent directories; a false result ends
                        // the action before the property is touched.
                        if (!dir.mkdirs()) {
                            System.out.println("Unable to create directory '" + dir.getPath() + "'");
                            in.readLine();
                            return false;
                        } else {
                            // The permission check runs for both new and existing directories, so
                            // a directory is never stored without passing it.
                            FileOperations.dirPermissionCheck(dir, true);
                        }
                    } else {
                        FileOperations.dirPermissionCheck(dir, true);
                    }
                } catch (FileException fe) {
                    System.out.println("Directory '" + dir.getPath() + "' has insufficient rights.");
                    System.out.println(fe);
                    in.readLine();
                    return false;
                }
                // Stores the absolute form of the entry, so a relative path is resolved before it
                // is saved.
                System.setProperty("user.dir", dir.getAbsolutePath());
            }
            // Reads the property back, which prints the unchanged value when the default was kept.
            System.out.println("Default directory is '" + System.getProperty("user.dir") + "'");
            in.readLine();
            return true;
        } catch (IOException ioe) {
            System.out.println("Error occured when reading input. " + ioe.getMessage());
            try {
                in.readLine();
            } catch (IOException ioe1) {
            }
            return false;
        }
    }

    @Override
    public String getUsage() {
        // Text shown for this action in the tool's usage listing.
        return "change current directory";
    }
}
