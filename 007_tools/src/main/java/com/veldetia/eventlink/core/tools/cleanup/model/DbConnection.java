package com.veldetia.eventlink.core.tools.cleanup.model;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The EventLink database a cleanup works on, as nodemanager.properties names it. When the callers
 * pass the key file (eventlink.txt beside it, the key of AESUtil), nm.dbpassword is decrypted
 * through AESUtil. A cleanup opens its own connection here, so the cleanups work whether the tools
 * use the database or the REST API.
 */
public class DbConnection {

    private final String instanceName;
    private final String url;
    private final String user;
    private final String password;

    public DbConnection(String propertiesFile) throws CleanupException {
        this(propertiesFile, null);
    }

    public DbConnection(String propertiesFile, String keyFile) throws CleanupException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
            instanceName = properties.getProperty("nm.dbname");
            user = properties.getProperty("nm.dbuser");
            // keyFile only decides whether to decrypt. Its path is not passed on, and AESUtil
            // finds its key by itself.
            password = keyFile == null ? properties.getProperty("nm.dbpassword")
                    : AESUtil.decrypt(properties.getProperty("nm.dbpassword"));
            // DB is used only to build the JDBC URL, and init is never called here.
            url = new DB(properties.getProperty("nm.dbvendor"), instanceName, user, password,
                    properties.getProperty("nm.dbhost"), properties.getProperty("nm.dbtype", ""),
                    Integer.parseInt(properties.getProperty("nm.dbport"))).getUrl();
        } catch (Exception e) {
            // Any failure, from a missing file to a bad port, becomes CLEANUPTOOLS3000 with the
            // file path and the cause.
            throw new CleanupException(e, "CLEANUPTOOLS3000", new Object[] { propertiesFile, e.getMessage() });
        }
    }

    /**
     * The database name, which also names the lock of a cleanup run.
     */
    public String getInstanceName() {
        return instanceName;
    }

    /**
     * A new connection to the database; the caller closes it.
     */
    public Connection getConnection() throws CleanupException {
        try {
            // There is no pool, so every call opens a separate connection.
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            throw new CleanupException(e, "SYSTEMTOOLS58001", new Object[] { e.getMessage() });
        }
    }
}
