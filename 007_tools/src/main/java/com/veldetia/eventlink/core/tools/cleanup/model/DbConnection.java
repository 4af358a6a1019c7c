package com.veldetia.eventlink.core.tools.cleanup.model;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The EventLink database as nodemanager.properties names it (nm.dbvendor, nm.dbhost, nm.dbport,
 * nm.dbname, nm.dbuser, nm.dbpassword, nm.dbtype); each cleanup opens its own connection to it.
 */
public class DbConnection {

    private final String keyFile;
    private final String vendor;
    private final String host;
    private final String port;
    private final String dbName;
    private final String dbType;
    private final String user;
    private final String password;

    public DbConnection(String propertiesFile) throws CleanupException {
        this(propertiesFile, null);
    }

    /**
     * The key file is the one the stored password was encrypted with.
     */
    public DbConnection(String propertiesFile, String keyFile) throws CleanupException {
        this.keyFile = keyFile;
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        } catch (IOException e) {
            throw new CleanupException(e, "CLEANUPTOOLS3000", new Object[] { propertiesFile, e.getMessage() });
        }
        vendor = properties.getProperty("nm.dbvendor", "oracle");
        host = properties.getProperty("nm.dbhost");
        port = properties.getProperty("nm.dbport");
        dbName = properties.getProperty("nm.dbname");
        dbType = properties.getProperty("nm.dbtype", "");
        user = properties.getProperty("nm.dbuser");
        password = AESUtil.decrypt(properties.getProperty("nm.dbpassword"));
    }

    /**
     * The database name, which also names the lock of a cleanup run.
     */
    public String getInstanceName() {
        return dbName;
    }

    public String getVendor() {
        return vendor;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public Connection getConnection() throws CleanupException {
        try {
            return DriverManager.getConnection(getUrl(), user, password);
        } catch (SQLException e) {
            throw new CleanupException(e, "CLEANUPTOOLS3001", new Object[] { dbName, e.getMessage() });
        }
    }

    private String getUrl() {
        if (vendor.equalsIgnoreCase("postgresql")) {
            return "jdbc:postgresql://" + host + ":" + port + "/" + dbName;
        }
        if (vendor.equalsIgnoreCase("db2")) {
            return "jdbc:db2://" + host + ":" + port + "/" + dbName;
        }
        if (dbType.equals("SERVICE_NAME")) {
            return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + dbName;
        }
        return "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbName;
    }
}
