package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class contains methods for saving a stream node to the database.
 * Method uses specific libraries and installers to save related libraries, application and configuration too.
 *
 */
public class DBNodeInstaller {
    private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.tools.dblib");

    /**
     * Install node to the database.
     * 
     * @param node installable node struct
     * @param replace flag show is the node already installed to the database then older version can be replaced with the same version
     * @throws DBException if a database or another error occured
     * @throws AlreadyInstalledException if the node is already installed and flag replace is false
     */
    public void installNode(DBStruct node, boolean replace) throws DBException, AlreadyInstalledException {
        // One connection and one transaction cover the libraries, application and configuration,
        // so a node is installed completely or not at all.
        Connection conn = null;

        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            conn.setAutoCommit(false);

            List<DBStruct> libs = node.getStructs("Libs");
            DBLibraryInstaller libInstaller = new DBLibraryInstaller();
            // Libraries are installed first so the dependency checks of later libraries in this
            // node's list can see them within the same transaction.
            for (int i = 0; i < libs.size(); i++) {
                DBStruct lib = libs.get(i);
                libInstaller.installLibrary(conn, lib, replace);
            }
            
            DBStruct app = node.getStruct("App");
            DBApplicationInstaller appInstaller = new DBApplicationInstaller();
            // The application is optional; the configuration below is always passed on, even when
            // null.
            if( app != null ) {
                appInstaller.installApplication(conn, app, replace);
            }
            
            DBStruct cfg = node.getStruct("Cfg");
            DBConfigurationInstaller cfgInstaller = new DBConfigurationInstaller();
            cfgInstaller.installConfiguration(conn, cfg, replace);

            conn.commit();
        } catch (DBConnectionPoolException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
        } catch (SQLException e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException ign) {
                }
            }
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } catch (DBException e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException ign) {
                }
            }
            throw e;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                logger.warning("Unable to close connection: " + e);
            }
        }
    }

}
