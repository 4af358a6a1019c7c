/*
 * Reads one application, configuration or library version from the database into DBStruct trees,
 * and writes that version's stored files and documents to a target directory. A table code picks
 * the tables each query reads: "app", "cfg" or "lib", plus "node" and "group" for parameters. The
 * version ID is appended to the WHERE clause. The methods that take a struct each run one query
 * and append one child struct per row under a list key such as "Params", "Files" or "Libs".
 * loadAppVersionID, loadCfgVersionID and loadLibVersionID turn a name and version numbers into
 * that ID, and loadPackageKey maps an ID back to its name and version.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileOperations;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBPackageLoader {

  /**
   * Appends one struct per parameter row of the version under "Params". Any table code other than
   * app, cfg, node or group falls back to the library parameter table. An SQLException from the
   * query or a row propagates to the caller.
   */
  public void loadParams(Connection conn, String table, int versionID, DBStruct struct) throws SQLException {

    String sql = "";
    if (table.equals("app")) {
      sql = "select * from el_application_params where AppVersionID=";
    } else if (table.equals("cfg")) {
      sql = "select * from el_configuration_params where CfgVersionID=";
    } else if (table.equals("node")) {
      sql = "select * from el_node_params where NodeVersionID=";
    } else if (table.equals("group")) {
      sql = "select * from el_group_params where GroupVersionID=";
    } else { //lib
      sql = "select * from el_library_params where LibVersionID=";
    }
    sql += versionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery(sql);
    while (result.next()) {
      DBStruct param = new DBStruct();
      param.setString("Parameter", result.getString("Parameter"));

      // A password value is stored encrypted, so the struct gets the AESUtil result rather than
      // the column text.
      if (result.getString("ValueType").equals("P")) { //change password params to plain text
        if (result.getString("Value") == null || result.getString("Value").equals("")) { //dont decrypt empty passwords
          param.setString("Value", result.getString("Value"));
        } else {
          param.setString("Value", AESUtil.decrypt(result.getString("Value")));
        }
      } else {
        param.setString("Value", result.getString("Value"));
      }

      param.setString("Description", result.getString("Description"));
      param.setString("ValueType", result.getString("ValueType"));
      param.setString("ValueTypeAttrib", result.getString("ValueTypeAttrib"));
      param.setString("ValueCheckRegexp", result.getString("ValueCheckRegexp"));
      param.setString("DependentOnParam", result.getString("DependentOnParam"));
      param.setString("DependentValues", result.getString("DependentValues"));
      param.setString("ParameterFlags", result.getString("ParameterFlags"));

      // Audit columns are read only for node and group rows, so the app, cfg and library parameter
      // tables need not have them.
      if (table.equals("node") || table.equals("group")) {
        param.setString("UserName", result.getString("UserName"));
        param.setDate("ModificationTime", result.getTimestamp("ModificationTime"));
        param.setString("UserComment", result.getString("UserComment"));
      }

      struct.addStruct("Params", param);
    }

    result.close();
    stmt.close();
  }

  /**
   * Appends each message row of the version under "Messages" with its Key, Type, Message and
   * Explanation. Any table code other than app or cfg reads the library messages.
   */
  protected void loadMessages(Connection conn, String table, int versionID, DBStruct struct) throws SQLException {

    String sql = "";
    if (table.equals("app")) {
      sql = "select * from el_application_messages where AppVersionID=";
    } else if (table.equals("cfg")) {
      sql = "select * from el_configuration_messages where CfgVersionID=";
    } else { //lib
      sql = "select * from el_library_messages where LibVersionID=";
    }
    sql += versionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery(sql);
    while (result.next()) {
      DBStruct msg = new DBStruct();
      msg.setString("Key", result.getString("Key"));
      msg.setString("Type", result.getString("Type"));
      msg.setString("Message", result.getString("Message"));
      msg.setString("Explanation", result.getString("Explanation"));

      struct.addStruct("Messages", msg);
    }

    result.close();
    stmt.close();
  }

  /**
   * For each file row, writes its content to disk and records its metadata under "Files". The
   * stream for a row is taken through getFileContent, so on PostgreSQL this also switches the
   * connection out of auto-commit.
   */
  protected void loadFiles(Connection conn, String targetDir, String table, int versionID, DBStruct struct) throws DBException, SQLException {

    String sql = "";
    if (table.equals("app")) {
      sql = "select FileName, FilePath, OS, Checksum, ExportPath, FileContent from el_application_files where AppVersionID=";
    } else if (table.equals("cfg")) {
      sql = "select FileName, FilePath, OS, Checksum, ExportPath, FileContent, Editable from el_configuration_files where CfgVersionID=";
    } else { //lib
      sql = "select FileName, FilePath, OS, Checksum, ExportPath, FileContent from el_library_files where LibVersionID=";
    }
    sql += versionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery(sql);
    while (result.next()) {
      DBStruct file = new DBStruct();
      file.setString("FileName", result.getString("FileName"));
      file.setString("FilePath", result.getString("FilePath"));
      file.setString("OS", result.getString("OS"));
      // JDBC matches column labels case-insensitively, so "CheckSum" reads the selected Checksum
      // column.
      file.setString("CheckSum", result.getString("CheckSum"));
      file.setString("ExportPath", result.getString("ExportPath"));

      // The path is targetDir/OS/FilePath/FileName, and a FilePath of "./" puts the file straight
      // into the OS directory. For example, targetDir out, OS linux, FilePath ./ and FileName a.sh
      // give out/linux/a.sh, because java.io.File drops the redundant separator. Any other
      // FilePath becomes a subdirectory there.
      File realFile = new File(targetDir + File.separator + file.getString("OS") + File.separator + (file.getString("FilePath").equals("./") ? "/" : file.getString("FilePath")), file.getString("FileName"));
      // The content is copied while the cursor is still on this row, since the stream belongs to
      // the current row.
      writeFile(getFileContent(conn, result), realFile);

      // A failure to set execute rights is only printed, so the file is still recorded and the
      // remaining rows are still loaded.
      try {
        FileOperations.addExecRights(realFile);
      } catch (ELException e) {
        System.out.println(e);
      }

      // Only the configuration query selects Editable, so only cfg file structs carry it.
      if (table.equals("cfg")) {
        file.setString("Editable", result.getString("Editable"));
      }

      struct.addStruct("Files", file);
    }

    result.close();
    stmt.close();
  }

  /**
   * Writes each document to targetDir/docs/FileName and records just its file name under "Docs".
   * Any table code other than app or cfg reads the library docs.
   */
  protected void loadDocs(Connection conn, String targetDir, String table, int versionID, DBStruct struct) throws DBException, SQLException {

    String sql = "";
    if (table.equals("app")) {
      sql = "select FileName, FileContent from el_application_docs where AppVersionID=";
    } else if (table.equals("cfg")) {
      sql = "select FileName, FileContent from el_configuration_docs where CfgVersionID=";
    } else { //lib
      sql = "select FileName, FileContent from el_library_docs where LibVersionID=";
    }
    sql += versionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery(sql);
    while (result.next()) {
      DBStruct doc = new DBStruct();
      doc.setString("FileName", result.getString("FileName"));

      writeFile(getFileContent(conn, result), new File(targetDir + File.separator + "docs" + File.separator + doc.getString("FileName")));

      struct.addStruct("Docs", doc);
    }

    result.close();
    stmt.close();
  }

  /**
   * Records each library dependency under "Libs": its name, minimum major, minor and defect
   * version, and LibVersionExact stored as "VersionExact". getInt returns 0 for an SQL NULL, so a
   * missing minimum part reads as 0.
   */
  protected void loadLibs(Connection conn, String table, int versionID, DBStruct struct) throws SQLException {

    String sql = "";

    if (table.equals("app")) {
      sql = "select * from el_libs_in_apps where AppVersionID = ";
    } else if (table.equals("cfg")) {
      sql = "select * from el_libs_in_cfgs where CfgVersionID = ";
    } else if (table.equals("lib")) {
      sql = "select * from el_libs_in_libs where LibVersionID = ";
    }

    sql += versionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery(sql);

    while (result.next()) {
      DBStruct lib = new DBStruct();
      lib.setString("Name", result.getString("LibName"));
      lib.setInt("MinVersionMajor", result.getInt("MinVersionMajor"));
      lib.setInt("MinVersionMinor", result.getInt("MinVersionMinor"));
      lib.setInt("MinVersionDefect", result.getInt("MinVersionDefect"));
      lib.setString("VersionExact", result.getString("LibVersionExact"));
      struct.addStruct("Libs", lib);
    }

    result.close();
    stmt.close();
  }

  /**
   * On PostgreSQL FileContent is an oid large object, whose bytes are read through its Blob inside
   * a transaction; the pool rolls it back when the connection is returned.
   */
  private InputStream getFileContent(Connection conn, ResultSet result) throws SQLException {
    // Other vendors expose the column content directly as a binary stream.
    if (DB.dbVendor != DB.POSTGRES) {
      return result.getBinaryStream("FileContent");
    }
    conn.setAutoCommit(false);
    return result.getBlob("FileContent").getBinaryStream();
  }

  /**
   * Copies the stream to the file in 1024-byte chunks, creating missing parent directories first.
   * An IOException becomes a DBException with SYSTEMTOOLS58035, naming the absolute path and the
   * cause. Closing the buffered input also closes the stream it wraps.
   */
  private void writeFile(InputStream inputStream, File file) throws DBException {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    try {
      File dir = new File(file.getParent());
      // The result of mkdirs is not checked; if the directory cannot be made, opening the
      // FileOutputStream fails and is reported as an IOException.
      dir.mkdirs();

      in = new BufferedInputStream(inputStream);
      out = new BufferedOutputStream(new FileOutputStream(file));
      byte[] buffer = new byte[1024];
      int length;

      while ((length = in.read(buffer)) != -1) {
        out.write(buffer, 0, length);
      }
      out.flush();
    } catch (IOException e) {
      throw new DBException(new ELMessage("SYSTEMTOOLS58035", file.getAbsolutePath(), e.toString()));
    } finally {
      // Output is flushed and closed before input, and errors while closing are swallowed so they
      // cannot replace an exception already being thrown.
      if (out != null) {
        try {
          out.flush();
        } catch (IOException ign) {
        }
      }

      if (out != null) {
        try {
          out.close();
        } catch (IOException ign) {
        }
      }

      if (in != null) {
        try {
          in.close();
        } catch (IOException ign) {
        }
      }
    }
  }

  // Doubles single quotes so the value can be placed inside an SQL string literal
  private static String escape(String value) {
    // For example, O'Neil becomes O''Neil.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Finds the ID of the library version that matches name, major, minor, defect and patch exactly,
   * and delegates running the query and handling errors to loadVersionID.
   */
  protected int loadLibVersionID(Connection conn, DBStruct lib) throws DBException {

    String sql = "select LibVersionID from el_libraries where LibName = '" + escape(lib.getString("Name")) + "' and " + "LibVersionMajor = " + lib.getInt("VersionMajor") + " and " + "LibVersionMinor = " + lib.getInt("VersionMinor") + " and " + "LibVersionDefect = " + lib.getInt("VersionDefect") + " and ";

    String patch = lib.getString("VersionPatch");

    // An empty patch counts as none and is matched with IS NULL, because a comparison with NULL in
    // SQL never matches.
    if (patch != null && patch.length() == 0) {
      patch = null;
    }

    String sqlPatch = patch == null ? "LibVersionPatch is null" : "LibVersionPatch = '" + escape(patch) + "'";
    sql += sqlPatch;

    // The key only appears in the not-found message and uses the raw patch, so a version 1.2.3 of
    // library X with no patch reads "X 1.2.3 null".
    String key = lib.getString("Name") + " " + lib.getInt("VersionMajor") + "." + lib.getInt("VersionMinor") + "." + lib.getInt("VersionDefect") + " " + lib.getString("VersionPatch");
    return loadVersionID(conn, sql, key);
  }

  /**
   * Same exact-match lookup as loadLibVersionID, against the application table.
   */
  protected int loadAppVersionID(Connection conn, DBStruct app) throws DBException {

    String sql = "select AppVersionID from el_applications where AppName = '" + escape(app.getString("Name")) + "' and " + "AppVersionMajor = " + app.getInt("VersionMajor") + " and " + "AppVersionMinor = " + app.getInt("VersionMinor") + " and " + "AppVersionDefect = " + app.getInt("VersionDefect") + " and ";

    String patch = app.getString("VersionPatch");

    if (patch != null && patch.length() == 0) {
      patch = null;
    }

    String sqlPatch = patch == null ? "AppVersionPatch is null" : "AppVersionPatch = '" + escape(patch) + "'";
    sql += sqlPatch;

    String key = app.getString("Name") + " " + app.getInt("VersionMajor") + "." + app.getInt("VersionMinor") + "." + app.getInt("VersionDefect") + " " + app.getString("VersionPatch");
    return loadVersionID(conn, sql, key);
  }

  /**
   * Same exact-match lookup as loadLibVersionID, against the configuration table.
   */
  protected int loadCfgVersionID(Connection conn, DBStruct cfg) throws DBException {

    String sql = "select CfgVersionID from el_configurations where CfgName = '" + escape(cfg.getString("Name")) + "' and " + "CfgVersionMajor = " + cfg.getInt("VersionMajor") + " and " + "CfgVersionMinor = " + cfg.getInt("VersionMinor") + " and " + "CfgVersionDefect = " + cfg.getInt("VersionDefect") + " and ";

    String patch = cfg.getString("VersionPatch");

    if (patch != null && patch.length() == 0) {
      patch = null;
    }

    String sqlPatch = patch == null ? "CfgVersionPatch is null" : "CfgVersionPatch = '" + escape(patch) + "'";
    sql += sqlPatch;

    String key = cfg.getString("Name") + " " + cfg.getInt("VersionMajor") + "." + cfg.getInt("VersionMinor") + "." + cfg.getInt("VersionDefect") + " " + cfg.getString("VersionPatch");
    return loadVersionID(conn, sql, key);
  }

  /**
   * Returns the first column of the first row. If there are no rows it throws SYSTEMTOOLS58036
   * with the query and key, and it ignores any further rows. SQL errors become SYSTEMTOOLS58002.
   * The finally block closes the result and statement after the return value has been read.
   */
  private int loadVersionID(Connection conn, String sql, String key) throws DBException {

    ResultSet result = null;
    Statement stmt = null;

    try {
      stmt = conn.createStatement();
      result = stmt.executeQuery(sql);

      if (!result.next()) {
        throw new DBException(new ELMessage("SYSTEMTOOLS58036", sql, key));
      }

      return result.getInt(1);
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
    }
  }

  /**
   * Maps a version ID back to its name and version parts, and builds StringKey from them. If no
   * row matches it throws SYSTEMTOOLS58037 with the table code and ID.
   */
  public DBStruct loadPackageKey(Connection conn, String table, int versionID) throws DBException {

    ResultSet result = null;
    Statement stmt = null;
    String sql = "";

    if (table.equals("app")) {
      sql = "select AppName, AppVersionMajor, AppVersionMinor, AppVersionDefect, AppVersionPatch from el_applications where AppVersionID=";
    } else if (table.equals("cfg")) {
      sql = "select CfgName, CfgVersionMajor, CfgVersionMinor, CfgVersionDefect, CfgVersionPatch from el_configurations where CfgVersionID=";
    } else if (table.equals("lib")) {
      sql = "select LibName, LibVersionMajor, LibVersionMinor, LibVersionDefect, LibVersionPatch from el_libraries where LibVersionID=";
    }

    sql += versionID;

    try {
      stmt = conn.createStatement();
      result = stmt.executeQuery(sql);

      if (!result.next()) {
        throw new DBException(new ELMessage("SYSTEMTOOLS58037", table, versionID + ""));
      }

      DBStruct struct = new DBStruct();
      struct.setString("Name", result.getString(1));
      struct.setInt("VersionMajor", result.getInt(2));
      struct.setInt("VersionMinor", result.getInt(3));
      struct.setInt("VersionDefect", result.getInt(4));
      struct.setString("VersionPatch", result.getString(5));
      // For example, name core, version 2.1.0 and patch rc1 give core-2.1.0-rc1, and a null patch
      // gives core-2.1.0.
      struct.setString("StringKey", struct.getString("Name") + "-"
          + struct.getInt("VersionMajor") + "."
          + struct.getInt("VersionMinor") + "."
          + struct.getInt("VersionDefect")
          + (struct.getString("VersionPatch") == null ? "" : "-" + struct.getString("VersionPatch")));

      return struct;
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
    }
  }

  /**
   * Appends each audit key of the version under "AuditKeys", as a struct holding only the AuditKey
   * value.
   */
  protected void loadAuditKeys(Connection conn, String table, int versionID, DBStruct struct) throws SQLException {

    String sql = "";
    if (table.equals("app")) {
      sql = "select * from el_application_auditkeys where AppVersionID=";
    } else if (table.equals("cfg")) {
      sql = "select * from el_configuration_auditkeys where CfgVersionID=";
    } else if (table.equals("lib")) {
      sql = "select * from el_library_auditkeys where LibVersionID=";
    }
    sql += versionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery(sql);
    while (result.next()) {
      DBStruct auditKey = new DBStruct();
      auditKey.setString("AuditKey", result.getString("AuditKey"));
      struct.addStruct("AuditKeys", auditKey);
    }

    result.close();
    stmt.close();
  }
}
