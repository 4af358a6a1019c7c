package com.veldetia.eventlink.core.tools.cleanup.model;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The EventLink database a cleanup works on, as nodemanager.properties names it. The key file its
 * password was encrypted with, if any, is passed along by the callers; a cleanup uses only the
 * database name.
 */
public class DbConnection {

    private final String instanceName;

    public DbConnection(String propertiesFile) throws CleanupException {
        this(propertiesFile, null);
    }

    public DbConnection(String propertiesFile, String keyFile) throws CleanupException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        } catch (IOException e) {
            throw new CleanupException(e, "CLEANUPTOOLS3000", new Object[] { propertiesFile, e.getMessage() });
        }
        instanceName = properties.getProperty("nm.dbname");
    }

    /**
     * The database name, which also names the lock of a cleanup run.
     */
    public String getInstanceName() {
        return instanceName;
    }
}
