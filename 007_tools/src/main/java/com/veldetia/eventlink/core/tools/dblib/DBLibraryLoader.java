package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class contains methods for loading library and all related database objects 
 * to the DBStruct database object.
 */
public class DBLibraryLoader {
    /**
     * Load library and libraries related database objects to DBStruct
     * 
     * @param targetDir target directory location where library files and documents are saved
     * @param name library name
     * @param major library version major number
     * @param minor library version minor number
     * @param defect library version defect number
     * @param patch library version patch string
     * 
     * @return library DBStruct
     * @throws DBException if a database or another error occured
     */
    public DBStruct loadLibrary(String targetDir, String name, int major, int minor, int defect, String patch) throws DBException {
        // Reads through a pooled connection in auto-commit mode; nothing is written.
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;

        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();

            String sqlPatch = null;
            // Unlike the checker, an empty patch string is not turned into null here, so "" only
            // matches a stored empty string.
            if (patch == null) {
                sqlPatch = "LibVersionPatch is null";
            } else {
                sqlPatch = "LibVersionPatch = '" + escapeSql(patch) + "'";
            }
            result = stmt.executeQuery("select * from el_libraries where LibName = '" + escapeSql(name) + "'" +
                    " and LibVersionMajor = " + major + " and LibVersionMinor = " + minor + " and LibVersionDefect = " + defect + " and " + sqlPatch);
            // A missing version is an error rather than a null result.
            if (!result.next()) {
                throw new DBException(new ELMessage("SYSTEMTOOLS58026", name, major + "." + minor + "." + defect + (patch == null ? " " : "-" + patch)));
            }

            int libVersionID = result.getInt("LibVersionID");
            DBStruct struct = new DBStruct();

            struct.setString("LibName", result.getString("LibName"));
            struct.setString("LibParamPrefix", result.getString("LibParamPrefix"));
            DBStruct libStruct = new DBStruct();
            libStruct.setInt("VersionMajor", result.getInt("LibVersionMajor"));
            libStruct.setInt("VersionMinor", result.getInt("LibVersionMinor"));
            libStruct.setInt("VersionDefect", result.getInt("LibVersionDefect"));
            libStruct.setString("VersionPatch", result.getString("LibVersionPatch"));
            struct.setStruct("Lib", libStruct);
            struct.setString("UserName", result.getString("UserName"));
            // The timestamp is stored as the struct's date, which the installer turns back into a
            // Timestamp.
            struct.setDate("ModificationTime", result.getTimestamp("ModificationTime"));

            // Every related object is loaded by the version ID of the row found above.
            DBPackageLoader loader = new DBPackageLoader();
            loader.loadParams(conn, "lib", libVersionID, struct);
            loader.loadMessages(conn, "lib", libVersionID, struct);
            loader.loadFiles(conn, targetDir, "lib", libVersionID, struct);
            loader.loadDocs(conn, targetDir, "lib", libVersionID, struct);
            loader.loadAuditKeys(conn, "lib", libVersionID, struct);
            loader.loadLibs(conn, "lib", libVersionID, struct);

            return struct;
        } catch (DBConnectionPoolException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
        } catch (SQLException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ign) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ign) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {
                }
            }
        }
    }

    /**
     * Escape single quotes of a value placed inside an SQL string literal.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
