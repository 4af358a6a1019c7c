package com.veldetia.mc.common.nodemanager;

import java.io.File;
import java.io.FileNotFoundException;

/** Finds the Node Manager's properties file, $EVENTLINK_HOME/internal/manager/config/nodemanager.properties. */
public class NodeManagerPropertiesFile {

    static final String PROPERTIES_PATH = "internal/manager/config/nodemanager.properties";

    /**
     * The properties file. Fails when EVENTLINK_HOME is not set, and, if mustExist, when the file
     * is not there.
     */
    public File getNodeManagerPropertyFile(final boolean mustExist) throws FileNotFoundException {
        final String home = System.getenv("EVENTLINK_HOME");
        // A blank value counts as unset; surrounding spaces are trimmed before the path is built.
        if (home == null || home.trim().length() == 0) {
            throw new FileNotFoundException("EVENTLINK_HOME is not set: cannot find $EVENTLINK_HOME/" + PROPERTIES_PATH);
        }
        final File file = new File(home.trim(), PROPERTIES_PATH);
        // isFile, so a directory at that path fails too; without mustExist the file is returned
        // unchecked.
        if (mustExist && !file.isFile()) {
            throw new FileNotFoundException("Node manager properties file not found: " + file);
        }
        return file;
    }
}
