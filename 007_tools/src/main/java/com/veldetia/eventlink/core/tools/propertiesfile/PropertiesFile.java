/*
 * Reads and rewrites a properties file at a fixed path. loadProperties parses the whole file into
 * a new Properties object. saveProperties copies the file line by line into a temporary file
 * beside it, replacing the value of each key that already appears in the file and is also in the
 * given map, then swaps the temporary file into place. Keys in the map that are not already in the
 * file are not added, and comments and layout are kept. I/O failures surface as ToolException
 * carrying a message code and the file name.
 */
package com.veldetia.eventlink.core.tools.propertiesfile;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

public class PropertiesFile {
    /**
     * Path used as given; a relative path resolves against the process working directory each time
     * a File is built from it.
     */
    String propertiesFileName;

    public PropertiesFile(String propertiesFileName) {
        this.propertiesFileName = propertiesFileName;
    }


    /**
     * A null or empty map returns before any file is opened, so the file is left untouched.
     */
    public void saveProperties(Properties properties) throws ToolException {
        if (properties == null)
            return;
        if (properties.isEmpty())
            return;

        // Locks only this instance, so saves made through the same object run one at a time.
        synchronized (this) {
            try {
                File originalFile = new File(propertiesFileName);
                // Creating the temporary file in the original's own directory keeps the later
                // renameTo within one directory; passing a null suffix gives the default ".tmp".
                File targetFile = File.createTempFile(originalFile.getName() + ".tmp", null, originalFile.getAbsoluteFile().getParentFile());
                targetFile.deleteOnExit();
                PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(targetFile)));
                FileReader fr = new FileReader(originalFile);
                BufferedReader br = new BufferedReader(fr);
                String line = null;

                while ((line = br.readLine()) != null) {
                    // Only lines with an '=' or ':' are candidates; comments and blank lines are
                    // copied unchanged.
                    if (line.matches(".*[=:].*")) {
                        String[] propertyArray = null;
                        // For "a=b=c" the key is "a" and the line becomes "a=" plus the new value,
                        // so everything after the first '=' or ':' is replaced. The key is
                        // trimmed, so "a = b" and "a: b" match the key "a".
                        propertyArray = line.split("[=:]");
                        // A line made only of separators, such as "=", splits to an empty array,
                        // so the key falls back to the empty string.
                        String key = propertyArray.length > 0 ? propertyArray[0].trim() : "";
                        if (properties.containsKey(key)) {
                            // The separator is normalised to '=', so "port : 80" with port mapped
                            // to 8080 is written as "port=8080".
                            line = key + "=" + properties.get(key);
                        }
                    }
                    writer.println(line);
                }
                br.close();
                writer.flush();
                writer.close();
                // The original is moved to "<name>.orig" before the new file takes its name, and
                // the backup is deleted only after that second rename succeeds.
                File originalCopy = null;
                if (originalFile.exists()) {
                    originalCopy = new File(originalFile.getAbsolutePath() + ".orig");
                    if (!originalFile.renameTo(originalCopy)) {
                        throw new ToolException(new ELMessage("SYSTEMTOOLS62000", originalFile.getName()));
                    }
                }
                // If this rename fails, the old contents remain under the ".orig" name.
                if (!targetFile.renameTo(originalFile))
                    throw new ToolException(new ELMessage("SYSTEMTOOLS62001", originalFile.getName()));
                else if (originalCopy != null) {
                    originalCopy.delete();
                }
            }
            catch (FileNotFoundException e) {
                throw new ToolException(new ELMessage("SYSTEMTOOLS62002", propertiesFileName, e.getMessage()));
            }
            catch (IOException e) {
                throw new ToolException(new ELMessage("SYSTEMTOOLS62002", propertiesFileName, e.getMessage()));
            }
        }
    }

    /**
     * Each call parses the file into a fresh Properties object; a missing file raises
     * ToolException with code SYSTEMTOOLS62003.
     */
    public Properties loadProperties() throws ToolException {
        Properties properties = new Properties();
        try {
            InputStream inStream = new FileInputStream(propertiesFileName);
            properties.load(inStream);
            return properties;
        }
        catch (FileNotFoundException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS62003", propertiesFileName, e.getMessage()));
        }
        catch (IOException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS62003", propertiesFileName, e.getMessage()));
        }
    }
}
