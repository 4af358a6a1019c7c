package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBSequenceLoader;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class contains methods to install library to the database.
 * Library consists of parameters, messages, documents and library files, and also library can be dependent 
 * on other libraries.
 */
public class DBLibraryInstaller {
    private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.tools.dblib");

    /**
     * Install library to the database. Only library is installed to the database,
     * the other related database objects (for example applications or configuration) are not installed by this method.
     * 
     * @param lib installable library struct
     * @param replace flag that shows is the library already installed to the database then older version can be replaced with the same version
     * @throws DBException if a database or another error occured
     * @throws AlreadyInstalledException if the exact version of the library is already installed and flag replace parameter is false
     */
    public void installLibrary(DBStruct lib, boolean replace) throws DBException, AlreadyInstalledException {
        // The public entry point owns its own pooled connection and one transaction: the library
        // is committed completely or rolled back.
        Connection conn = null;

        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            // Auto-commit is turned off so that every insert made by the nested installer falls in
            // one transaction.
            conn.setAutoCommit(false);

            installLibrary(conn, lib, replace);

            conn.commit();
        } catch (DBConnectionPoolException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
        } catch (SQLException e) {
            // Rollback errors are ignored so that the original failure is the one reported.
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
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {
                }
            }
        }
    }

    /**
     * Install library to the database.
     * 
     * @param conn database connection
     * @param lib installable library struct
     * @param replace flag that shows is the library already installed to the database then older version can be replaced with the same version
     * @throws DBException if a database or another error occured
	 * @throws AlreadyInstalledException if the library is already installed and flag replace is false
     */
    protected void installLibrary(Connection conn, DBStruct lib, boolean replace) throws DBException, AlreadyInstalledException {
        // Runs on the caller's connection and never commits; the caller decides when to commit or
        // roll back.
        PreparedStatement pstmt = null;
        boolean libraryAlready = false;
        
        try {
            DBInstallationChecker checker = new DBInstallationChecker();
            
            DBStruct libStruct = lib.getStruct("Lib");
            logger.info("processing library " + lib.getString("LibName") + " " + libStruct.getInt("VersionMajor") + "."
                        + libStruct.getInt("VersionMinor") + "." + libStruct.getInt("VersionDefect") + "." + libStruct.getString("VersionPatch"));

            // check that the nested libraries are installed
            List<DBStruct> libs = lib.getStructs("Libs");
            // Every declared dependency must already be in the database before anything is
            // written; the first one missing aborts the install.
            logger.info("This library is dependend on " + libs.size() + " nested libraries");
            for( int i = 0; i < libs.size(); i++ ) {
                DBStruct dbLib = libs.get(i);
                logger.info( (i+1) + ". nested library: " + dbLib.getString("Name") + " " +
                             dbLib.getInt("MinVersionMajor") + "." + dbLib.getInt("MinVersionMinor") + "." +
                             dbLib.getInt("MinVersionDefect") + " Exact: " + dbLib.getString("VersionExact").equals( "1" ) );
                if (!checker.checkLibrary(conn, dbLib.getString("Name"), dbLib.getInt("MinVersionMajor"), 
                                    dbLib.getInt("MinVersionMinor"), dbLib.getInt("MinVersionDefect"), dbLib.getString("VersionExact").equals( "1" ))) {
                    throw new DBException(new ELMessage("SYSTEMTOOLS58026", 
                                                        dbLib.getString("Name"), 
                                                        dbLib.getInt("MinVersionMajor") + "." + 
                                                        dbLib.getInt("MinVersionMinor") + "." + 
                                                        dbLib.getInt("MinVersionDefect") + " (Exact: " +  dbLib.getString("VersionExact").equals( "1" ) + ")"));
                }                
            }
            
            // The exact version is looked up including its patch, so the same numbers with a
            // different patch count as a different library.
            if (checker.checkLibrary(conn, lib.getString("LibName"), 
                               libStruct.getInt("VersionMajor"), 
                               libStruct.getInt("VersionMinor"), 
                               libStruct.getInt("VersionDefect"), 
                               libStruct.getNullableString("VersionPatch"))) {
                libraryAlready = true;
                if (!replace) {
                    // The rollback also discards work that the caller has already done on this
                    // shared connection, such as earlier libraries of a node.
                    conn.rollback();
                    throw new AlreadyInstalledException(
                        new ELMessage("SYSTEMTOOLS58025", lib.getString("LibName"), 
                            libStruct.getInt("VersionMajor") + "." 
                            + libStruct.getInt("VersionMinor") + "." 
                            + libStruct.getInt("VersionDefect") + ("".equals(libStruct.getString("VersionPatch")) ? "" : " " + libStruct.getString("VersionPatch"))));
                }
            }

            int libVersionID = 0;
            DBPackageInstaller installer = DaoFactory.getInstance().getPackageInstaller();
            
            libStruct = lib.getStruct("Lib");
            libStruct.setString("Name", lib.getString("LibName"));
            // When replacing, the existing version row, parameters, messages, audit keys and
            // dependency links are reused; only documents and files are rewritten.
            if (replace & libraryAlready) {
                DBPackageLoader loader = new DBPackageLoader();
                libVersionID = loader.loadLibVersionID(conn, libStruct);
            } else {
                DBSequenceLoader seqLoader = new DBSequenceLoader();
                // A new version ID is taken from the sequence, and the parameters, messages, audit
                // keys and links below are all keyed to it.
                libVersionID = seqLoader.getLibraryVersionID(conn);

                String sql = 
                        "insert into el_libraries (LibVersionID, LibName, LibVersionMajor, LibVersionMinor, " + 
                        "LibVersionDefect, LibVersionPatch, UserName, ModificationTime, LibParamPrefix) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, libVersionID);
                pstmt.setString(2, lib.getString("LibName"));
                pstmt.setInt(3, libStruct.getInt("VersionMajor"));
                pstmt.setInt(4, libStruct.getInt("VersionMinor"));
                pstmt.setInt(5, libStruct.getInt("VersionDefect"));
                // Only the patch is nullable; a missing patch is stored as SQL null so the
                // checker's "is null" test matches it.
                pstmt.setString(6,  libStruct.getNullableString("VersionPatch"));
                pstmt.setString(7, lib.getString("UserName"));
                pstmt.setTimestamp(8, new Timestamp(lib.getDate("ModificationTime").getTime()));
                pstmt.setString(9, lib.getString("LibParamPrefix"));
                pstmt.executeUpdate();

                List<DBStruct> params = lib.getStructs("Params");
                installer.installParams(conn, "lib", libVersionID, params);

                List<DBStruct> messages = lib.getStructs("Messages");
                installer.installMessages(conn, "lib", libVersionID, messages);

                List<DBStruct> auditKeys = lib.getStructs("AuditKeys");
                installer.installAuditKeys(conn, "lib", libVersionID, auditKeys);
                
                // save links to other libraries if they are not saved 
                libs = lib.getStructs("Libs");
                installer.installLibs(conn, "lib", libVersionID, libs);
            }

            // Documents and files are installed in both the new and the replace case, with the
            // replace flag passed on.
            List<DBStruct> docs = lib.getStructs("Docs");
            installer.installDocs(conn, "lib", libVersionID, replace, docs);
            
            List<DBStruct> files = lib.getStructs("Files");
            installer.installFiles(conn, "lib", libVersionID, replace, files);
        } catch (SQLException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ign) {
                }
            }
        }
    }
}
