/*
 * Installs an application described by a DBStruct into the database as one transaction. The public
 * method takes a pooled connection, turns off auto-commit, hands the work to the protected
 * overload and commits. On a pool error it reports SYSTEMTOOLS58001; on SQL or DBException
 * failures it rolls back, rethrows as DBException, and closes the connection in every case. The
 * protected overload first checks every required library and whether this exact version is
 * present. It then either reuses the existing version id or inserts a new el_applications row with
 * its params, messages, libs and audit keys, and in both cases installs docs and files through the
 * package installer from DaoFactory.
 */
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
 * Class that is used to install full Applications.
 */
public class DBApplicationInstaller {

  private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.tools.dblib");

  /**
   * Installs an application to the database.
   *
   * @param app
   *
   * @param replace
   *            if true, replaces app even if it is already installed
   * @throws DBException
   * @throws AlreadyInstalledException
   */
  public void installApplication(DBStruct app, boolean replace)
    throws DBException, AlreadyInstalledException {

    // Starts as null so the catch and finally blocks can tell whether a connection was ever
    // obtained.
    Connection conn = null;

    try {

      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      // Auto-commit is off so every insert made by the overload lands in one transaction,
      // committed below or rolled back in the handlers.
      conn.setAutoCommit(false);

      installApplication(conn, app, replace);

      conn.commit();


    } catch(DBConnectionPoolException e) {

      // No connection was obtained here, so there is nothing to roll back before mapping the pool
      // error to SYSTEMTOOLS58001.
      logger.warning("Cannot get a database connection when installing application. " + e.getMessage());
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));

    } catch (SQLException e) {

      logger.warning("Cannot install application. " + e.getMessage());

      // A failing rollback is ignored so that the original SQL error is the one reported.
      if (conn != null) try { conn.rollback(); } catch (SQLException ign) {}

      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));

    } catch (DBException e) {

      // Covers failures raised inside the overload, such as a missing library or a wrapped
      // SQLException, undoing partial writes before rethrowing the same exception.
      if (conn != null) try { conn.rollback(); } catch (SQLException ign) {}

      throw e;

    } finally {

      // Runs after commit as well as after errors, so the pooled connection is closed on every
      // path.
      if (conn != null) try { conn.close(); } catch (SQLException ign) {}
    }

  }

  /**
   * Installs an application to the database.
   *
   * @param conn
   * @param app
   *
   * @param replace
   *            if true, replaces app even if it is already installed
   * @throws DBException
   * @throws AlreadyInstalledException
   */
  protected void installApplication(Connection conn, DBStruct app, boolean replace)
    throws DBException, AlreadyInstalledException {

    // Only the insert branch creates a statement; the finally block closes it when one was made.
    PreparedStatement pstmt = null;
    DBStruct appStruct = null;
    // Records whether checkApplication found this exact version, which decides between the update
    // and insert paths.
    boolean alreadyInstalled = false;

    try {

      DBInstallationChecker checker = new DBInstallationChecker();

      List<DBStruct> libs = app.getStructs("Libs");
      for (int i = 0; i < libs.size(); i++) {
        DBStruct lib = libs.get(i);

        // The VersionExact flag is passed as true only when the field is exactly "1". The first
        // library that fails the check aborts the install before anything is written.
        if (checker.checkLibrary(conn, lib.getString("Name"),
                                 lib.getInt("MinVersionMajor"),
                                 lib.getInt("MinVersionMinor"),
                                 lib.getInt("MinVersionDefect"),
                                 lib.getString("VersionExact").equals("1")) == false) {

          logger.warning("Library ("+lib.getString("Name")+" "+lib.getInt("MinVersionMajor")+"."+lib.getInt("MinVersionMinor")+"."+lib.getInt("MinVersionDefect")+" Exact:"+lib.getString("VersionExact").equals("1")+") not installed for application.");

          throw new DBException(new ELMessage("SYSTEMTOOLS58026",
                                              lib.getString("Name"),
                                              lib.getInt("MinVersionMajor") + "." + lib.getInt("MinVersionMinor") + "." + lib.getInt("MinVersionDefect")));
        }
      }

      appStruct = app.getStruct("App");
      // The check uses the name plus major, minor, defect and the nullable patch, so a different
      // patch counts as a different version.
      if (checker.checkApplication(conn, app.getString("AppName"), appStruct.getInt("VersionMajor"), appStruct.getInt("VersionMinor"), appStruct.getInt("VersionDefect"), appStruct.getNullableString("VersionPatch")) == true) {
        // the application is already installed

        alreadyInstalled = true;

        if (replace == false) {

          // The rollback happens here because this method catches only SQLException, so the
          // runtime exception below leaves it without any other cleanup.
          conn.rollback();

          // Builds the version text from the App struct. For example, 2.1.0 with patch "" gives
          // "2.1.0", while patch "p1" gives "2.1.0 p1".
          throw new AlreadyInstalledException(new ELMessage("SYSTEMTOOLS58025",
                                                            app.getString("AppName"),
                                                            appStruct.getInt("VersionMajor") + "." + appStruct.getInt("VersionMinor") + "." + appStruct.getInt("VersionDefect") + ("".equals(appStruct.getString("VersionPatch")) ? "" : (" " + appStruct.getString("VersionPatch")))));
        }
      }

      int appVersionID = 0;

      DBPackageInstaller installer = DaoFactory.getInstance().getPackageInstaller();

      // Copies the top-level AppName into the App struct as Name, so the struct passed to
      // loadAppVersionID carries the name next to the version fields.
      appStruct = app.getStruct("App");
      appStruct.setString("Name", app.getString("AppName"));

      // Only when both flags are true is the existing row reused. In that case params, messages,
      // libs and audit keys are not rewritten, while a replace of a version that is not installed
      // takes the insert path.
      if (replace & alreadyInstalled) {

        // update existing app

        DBPackageLoader loader = new DBPackageLoader();
        appVersionID = loader.loadAppVersionID(conn, appStruct);

      } else {

        // insert new app

        DBSequenceLoader seqLoader = new DBSequenceLoader();
        // A new id comes from the sequence and keys the main row and every child row inserted
        // below.
        appVersionID = seqLoader.getApplicationVersionID(conn);

        String sql = "insert into el_applications (AppVersionID, AppName, AppVersionMajor, AppVersionMinor, AppVersionDefect, AppVersionPatch, NodeType, UserName, ModificationTime, NodeBase, Description) " +
                     "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pstmt = conn.prepareStatement(sql);

        pstmt.setInt(1, appVersionID);
        pstmt.setString(2, app.getString("AppName"));
        pstmt.setInt(3, appStruct.getInt("VersionMajor"));
        pstmt.setInt(4, appStruct.getInt("VersionMinor"));
        pstmt.setInt(5, appStruct.getInt("VersionDefect"));
        pstmt.setString(6, appStruct.getNullableString("VersionPatch"));
        pstmt.setString(7, app.getString("NodeType"));
        pstmt.setString(8, app.getString("UserName"));
        // The Date is converted to a SQL Timestamp, which keeps its millisecond value.
        pstmt.setTimestamp(9, new Timestamp(app.getDate("ModificationTime").getTime()));
        pstmt.setString(10, app.getNullableString("NodeBase"));
        pstmt.setString(11, app.getNullableString("Description"));

        pstmt.executeUpdate();

        // insert params
        List<DBStruct> params = app.getStructs("Params");
        // Each child collection is stored under owner type "app" and the new appVersionID.
        installer.installParams(conn, "app", appVersionID, params);

        // insert messages
        List<DBStruct> messages = app.getStructs("Messages");
        installer.installMessages(conn, "app", appVersionID, messages);

        // insert libs
        List<DBStruct> libStructs = app.getStructs("Libs");
        installer.installLibs(conn, "app", appVersionID, libStructs);

        // insert audit keys
        List<DBStruct> auditKeys = app.getStructs("AuditKeys");
        installer.installAuditKeys(conn, "app", appVersionID, auditKeys);

      } // if-then-else

      // insert docs
      List<DBStruct> docs = app.getStructs("Docs");
      // Docs and files are installed on both paths, with the replace flag passed on to the
      // installer.
      installer.installDocs(conn, "app", appVersionID, replace, docs);

      // insert files
      List<DBStruct> files = app.getStructs("Files");
      installer.installFiles(conn, "app", appVersionID, replace, files);

    } catch (SQLException e) {
      // Wrapped as SYSTEMTOOLS58002; the public overload catches this DBException and rolls back.
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
    } finally {
      if (pstmt != null) try{ pstmt.close(); } catch (SQLException ign) {}
    }
  }
}
