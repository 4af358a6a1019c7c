/*
 * Reads one application version from el_applications into a DBStruct with the same layout the
 * installer consumes. That layout is a top-level AppName, NodeType, UserName, ModificationTime,
 * NodeBase and Description, plus a nested "App" struct holding the version numbers and patch. Once
 * the main row is found, DBPackageLoader fills params, messages, libs, files, docs and audit keys,
 * looked up by owner type "app" and the row's AppVersionID. Files and docs also receive the target
 * directory. A missing version, a pool failure or an SQL error ends in DBException, and the pooled
 * connection is closed on every path.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class that is used to load full Applications.
 */
public class DBApplicationLoader {

  public DBApplicationLoader() {
  }

  /**
   * Loads an application from the database; included files and docs are loaded using the targetDir directory.
   *
   * @param targetDir
   * @param name
   * @param major
   * @param minor
   * @param defect
   * @param patch
   * @return
   * @throws DBException
   */
  public DBStruct loadApplication(String targetDir, String name, int major, int minor, int defect, String patch)
    throws DBException {

    Connection conn = null;
    ResultSet result = null;
    PreparedStatement stmt = null;

    try {

      conn = DBConnectionPoolManager.getConnection(DB.poolID);

      // A null patch switches to "is null" because "= ?" bound to null matches no row in SQL; the
      // fifth parameter is bound only when a patch is given.
      String sqlPatch = patch == null ? "AppVersionPatch is null" : "AppVersionPatch = ?";
      stmt = conn.prepareStatement("select * from el_applications " +
                                   "where AppName = ? and AppVersionMajor = ? and AppVersionMinor = ? and AppVersionDefect = ? and " + sqlPatch);
      stmt.setString(1, name);
      stmt.setInt(2, major);
      stmt.setInt(3, minor);
      stmt.setInt(4, defect);
      if (patch != null) {
        stmt.setString(5, patch);
      }
      result = stmt.executeQuery();

      // Only the first matching row is read.
      if (result.next()) {

        int appVersionID = result.getInt("AppVersionID");

        DBStruct struct = new DBStruct();
        struct.setString("AppName", result.getString("AppName"));

        DBStruct appStruct = new DBStruct();
        appStruct.setInt("VersionMajor", result.getInt("AppVersionMajor"));
        appStruct.setInt("VersionMinor", result.getInt("AppVersionMinor"));
        appStruct.setInt("VersionDefect", result.getInt("AppVersionDefect"));
        appStruct.setString("VersionPatch", result.getString("AppVersionPatch"));
        struct.addStruct("App", appStruct);

        struct.setString("NodeType", result.getString("NodeType"));
        struct.setString("UserName", result.getString("UserName"));
        struct.setDate("ModificationTime", result.getTimestamp("ModificationTime"));
        struct.setString("NodeBase", result.getString("NodeBase"));
        struct.setString("Description", result.getString("Description"));

        // params
        DBPackageLoader loader = new DBPackageLoader();
        loader.loadParams(conn, "app", appVersionID, struct);

        // messages
        loader.loadMessages(conn, "app", appVersionID, struct);

        // libs
        loader.loadLibs(conn, "app", appVersionID, struct);

        // files
        loader.loadFiles(conn, targetDir, "app", appVersionID, struct);

        // docs
        loader.loadDocs(conn, targetDir, "app", appVersionID, struct);

        // auditkeys
        loader.loadAuditKeys(conn, "app", appVersionID, struct);

        return struct;
      }

      // Reached only when no row matched. For example, 1.2.3 without a patch is shown as "1.2.3 "
      // and with patch "p1" as "1.2.3-p1".
      throw new DBException(new ELMessage("SYSTEMTOOLS58014", name, major + "." + minor + "." + defect + (patch == null ? " " : ("-" + patch))));

    } catch(DBConnectionPoolException e) {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
    } catch (SQLException e) {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
    } finally {
      // Result, statement and connection are closed in that order, and close errors are ignored so
      // they cannot hide the outcome.
      if (result != null) try{ result.close(); } catch (SQLException ign) {}
      if (stmt != null) try{ stmt.close(); } catch (SQLException ign) {}
      if (conn != null) try{ conn.close(); } catch (SQLException ign) {}
    }
  }
}
