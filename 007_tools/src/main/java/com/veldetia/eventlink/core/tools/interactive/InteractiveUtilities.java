package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.common.Console;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Utility methods for obtaining arch file name and directory
 *
 */
public class InteractiveUtilities {
    /**
     * Archive file name constructor
     * @param name component name
     * @param version component version
     * @return file handle, which can be used for creating archive
     * @throws ToolException Thrown if reading input fails
     */
    static public File getArchiveFile(String name, String version) throws ToolException {
        if (name == null || version == null) {
            // With a missing name or version there is no default, so the user must type a name.
            return getArchiveFile("");
        } else {
            // Non-word characters in the name become underscores and spaces in the version become
            // underscores. For example, name "my app", version "1.0 b" gives "MY_APP-1.0_B.el" as
            // the default.
            String newName = name.replaceAll("\\W", "_") + "-" + version.replace(' ', '_');
            return getArchiveFile(newName.toUpperCase() + ".el");
        }
    }

    /**
     * Getting a directory from user
     * @return directory
     * @throws ToolException Thrown if reading input fails
     */
    static public File getDirectory() throws ToolException {
        BufferedReader in = Console.reader();
        String inBuffer = new String();

        try {
        	
            boolean ok = false;
            while (!ok) {
                System.out.println("\nGive directory name: ");
                inBuffer = in.readLine();
                // Loops until a non-empty line is read; at end of input the reader ends the
                // program.
                if (inBuffer != null && inBuffer.length() != 0)
                    ok = true;
            }
            
            File dir;
            // Input containing a slash is used as given, relative or absolute; anything else is
            // resolved under the working directory.
            if (inBuffer != null && inBuffer.matches(".*/.*"))
                dir = new File(inBuffer);
            else
                dir = new File(System.getProperty("user.dir") + "/" + inBuffer);
            
           return dir;

        } catch (IOException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS52003", e.getMessage()));
        }
    }

    /**
     * Asks the target archive file name
     * @param defaultFileName default file name
     * @return archive file handle, which can be used for creating archive
     * @throws ToolException Thrown if reading input fails
     */
    static public File getArchiveFile(String defaultFileName) throws ToolException {
        BufferedReader in = Console.reader();
        String inBuffer = new String();
        String tmpFileName = "";
        
        try {
        	
            boolean ok = false;
            while (!ok) {
                // Reference comparison with "": it holds for the literal passed from the overload
                // above, but not for an equal string built at run time.
                System.out.println("\nGive name to the archive: " + ((defaultFileName == "") ? "" : ("[" + defaultFileName + "]")));
                inBuffer = in.readLine();
                if (inBuffer == null)
                	continue;
                // With no default, empty input is asked again; with a default, empty input accepts
                // the default.
                if (defaultFileName == "" && inBuffer.length() == 0)
                    continue;

                if(inBuffer.length() == 0) {
                    ok = true;
                    tmpFileName = defaultFileName;
                }
                else {
                    ok = true;
                    tmpFileName = inBuffer;
                }
            }
            
            File file;
            // The ".el" extension is appended only when missing, and the file always lands in the
            // working directory, even for names that contain a path.
            if( tmpFileName.endsWith(".el"))
                file = new File(System.getProperty("user.dir") + "/" + tmpFileName);
            else
                file = new File(System.getProperty("user.dir") + "/" + tmpFileName + ".el");
            
            return file;

        } catch (IOException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS52004", e.getMessage()));
        }
    }
}
