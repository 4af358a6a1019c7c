package com.veldetia.eventlink.core.tools.cleanup.model;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The EventLink database a cleanup works on, as nodemanager.properties names it (nm.dbvendor,
 * nm.dbhost, nm.dbport, nm.dbname, nm.dbuser, nm.dbpassword, nm.dbtype), with the key file its
 * password was encrypted with, if any.
 */
public class DbConnection {

    protected final Properties properties = new Properties();
    protected final String keyFile;

    public DbConnection(String propertiesFile) throws CleanupException {
        this(propertiesFile, null);
    }

    public DbConnection(String propertiesFile, String keyFile) throws CleanupException {
        this.keyFile = keyFile;
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        } catch (IOException e) {
            throw new CleanupException(e, "CLEANUPTOOLS3000", new Object[] { propertiesFile, e.getMessage() });
        }
    }

    /**
     * The database name, which also names the lock of a cleanup run.
     */
    public String getInstanceName() {
        return properties.getProperty("nm.dbname");
    }
}
