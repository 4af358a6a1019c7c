/*
 * Writes a configuration package, held as a nested DBStruct, into the database inside one
 * transaction. The public entry takes a pooled connection with auto-commit off, hands it to the
 * protected overload and commits, rolling back when a DBException or SQLException escapes. The
 * overload first checks that the required libraries and the optional application are installed. It
 * then either inserts a new el_configurations row with its params, messages, libs, storages, links
 * and audit keys, or, when replacing an installed version, reuses that version's id; docs and
 * files are installed on both paths. The two protected helpers add storage and link rows on the
 * caller's connection and never commit.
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
import java.sql.Types;
import java.util.List;
import java.util.logging.Logger;

/**
 * Table el_configurations is the main storage for configurations.
 * Table el_configuration_links describes the links to applications (or eventlinkd).
 * Table el_configuration_storages describes databases required by the configuration.
 *
 */
public class DBConfigurationInstaller {
	private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.tools.dblib");

	/**
	 * Installs configuration into the database.
	 * <p>
	 * If replace option is false and the configuration version is already in the database,
	 * AlreadyInstalledException is thrown and nothing is changed in database.
	 *
	 * @param cfg
	 *            the configuration data.
	 *
	 * @param replace
	 *            if true and a configuration with same name and version exists, reinstall the
	 *            docs and files of the existing configuration.
	 * 
	 * @throws AlreadyInstalledException
	 *             the configuration is already installed.
	 *
	 */
	public void installConfiguration(DBStruct cfg, boolean replace) throws DBException, AlreadyInstalledException {

		Connection conn = null;

		try {
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			// Auto-commit is off so that every insert made by the overload and the installer
			// helpers stays in one transaction, which the commit below finalizes or a catch block
			// undoes.
			conn.setAutoCommit(false);

			installConfiguration(conn, cfg, replace);

			conn.commit();
		} catch (DBConnectionPoolException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
		} catch (SQLException e) {
			// A failed rollback is ignored so that the original SQL error is the one reported.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ign) {
				}
			}
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
		} catch (DBException e) {
			// A DBException from the checks or helpers rolls back the partial inserts and is
			// rethrown unchanged. AlreadyInstalledException is not caught here, because the
			// overload rolls back by itself before throwing it.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ign) {
				}
			}
			throw e;
		} finally {
			// The pooled connection is closed after the commit or rollback on every path where it
			// was obtained.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ign) {
				}
			}
		}
	}

	/**
	 * Installs configuration into the database.
	 * <p>
	 * If replace option is false and the configuration version is already in the database,
	 * AlreadyInstalledException is thrown and nothing is changed in database.
	 *
	 * @param conn
	 *            connection to the database.
	 *
	 * @param cfg
	 *            the configuration data.
	 *
	 * @param replace
	 *            if true and a configuration with same name and version exists, reinstall the
	 *            docs and files of the existing configuration.
	 * 
	 * @throws AlreadyInstalledException
	 *             the configuration is already installed.
	 *
	 */
	protected void installConfiguration(Connection conn, DBStruct cfg, boolean replace) throws DBException, AlreadyInstalledException {

		PreparedStatement pstmt = null;

		boolean alreadyInstalled = false;
		try {
			DBInstallationChecker checker = new DBInstallationChecker();
			List<DBStruct> libs = cfg.getStructs("Libs");
			// Each Libs entry is checked with its minimum version triple and an exact flag that is
			// true only when VersionExact is the string "1". The first failure logs a warning and
			// aborts with SYSTEMTOOLS58026 before any row is written.
			for (int i = 0; i < libs.size(); ++i) {

				DBStruct lib = libs.get(i);

				if (!checker.checkLibrary(conn, lib.getString("Name"), lib.getInt("MinVersionMajor"), lib.getInt("MinVersionMinor"), lib.getInt("MinVersionDefect"),
						lib.getString("VersionExact").equals("1"))) {
					logger.warning("Library (" + lib.getString("Name") + " " +
							lib.getInt("MinVersionMajor") + "." + lib.getInt("MinVersionMinor") + "." + lib.getInt("MinVersionDefect") + 
							" Exact:" + lib.getString("VersionExact").equals("1") + ") not installed for configuration.");
					throw new DBException(new ELMessage("SYSTEMTOOLS58026", lib.getString("Name"), lib.getInt("MinVersionMajor") + "." + lib.getInt("MinVersionMinor") + "."
							+ lib.getInt("MinVersionDefect")));
				}
			}

			DBStruct app = cfg.getStruct("App");
			// App is optional: without it the application check is skipped and the insert below
			// stores null application columns.
			if (app != null) {
				if (!checker.checkApplication(conn, app.getString("Name"), app.getInt("MinVersionMajor"), app.getInt("MinVersionMinor"), app.getInt("MinVersionDefect"),
						app.getString("VersionExact").equals("1"))) {
					throw new DBException(new ELMessage("SYSTEMTOOLS58014", app.getString("Name"), app.getInt("MinVersionMajor") + "." + app.getInt("MinVersionMinor") + "."
							+ app.getInt("MinVersionDefect")));
				}
			}

			DBStruct cfgStruct = cfg.getStruct("Cfg");
			// The result of checkConfiguration for this name and full version decides whether the
			// existing id is reused or a new row is inserted.
			if (checker.checkConfiguration(conn, cfg.getString("Name"), cfgStruct.getInt("VersionMajor"), cfgStruct.getInt("VersionMinor"), cfgStruct
					.getInt("VersionDefect"), cfgStruct.getString("VersionPatch"))) {

				alreadyInstalled = true;
				if (!replace) {
					// Without replace the transaction is rolled back here and the exception
					// reports the version. For example, major 2, minor 1, defect 0 and patch "p1"
					// give "2.1.0 p1", while an empty patch gives "2.1.0".
					conn.rollback();
					throw new AlreadyInstalledException(new ELMessage("SYSTEMTOOLS58025", cfg.getString("Name"), cfgStruct.getInt("VersionMajor") + "." + cfgStruct.getInt("VersionMinor")
							+ "." + cfgStruct.getInt("VersionDefect") + ("".equals(cfgStruct.getString("VersionPatch")) ? "" : " " + cfgStruct.getString("VersionPatch"))));
				}
			}

			int cfgVersionID = 0;
			DBPackageInstaller installer = DaoFactory.getInstance().getPackageInstaller(); 

			cfgStruct = cfg.getStruct("Cfg");
			// The top-level Name is copied into the Cfg struct, and that struct is what
			// loadCfgVersionID receives to find the installed id.
			cfgStruct.setString("Name", cfg.getString("Name"));
			// When both flags are set only the existing id is looked up, and the installed
			// version's params, messages, libs, storages, links and audit keys are left as they
			// are. The operator & evaluates both booleans, which gives the same result as && here.
			if (replace & alreadyInstalled) {
				// reuse the version id of the installed configuration
				DBPackageLoader loader = new DBPackageLoader();
				cfgVersionID = loader.loadCfgVersionID(conn, cfgStruct);
			} else {
				// insert the configuration
				DBSequenceLoader seqLoader = new DBSequenceLoader();
				// A new id from the sequence loader keys the configuration row and every child row
				// inserted after it.
				cfgVersionID = seqLoader.getConfigurationVersionID(conn);

				String sql = 
				"insert into el_configurations"
				+ " (CfgVersionID, AppName, AppVersionMajor, AppVersionMinor, AppVersionDefect, AppVersionExact, CfgName, CfgVersionMajor, CfgVersionMinor, CfgVersionDefect, CfgVersionPatch, UserName, ModificationTime, NodeBase, Description, NodeFlags, NodeType, Scalability, ScalabilityHashfields)"
				+ " values" + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				pstmt = conn.prepareStatement(sql);
			
				pstmt.setInt(1, cfgVersionID);
				DBStruct appStruct = cfg.getStruct("App");
				// Without an App struct the application columns are set to SQL NULL and
				// AppVersionExact to "0". The loader rebuilds App only when AppName is not null.
				if (appStruct == null) {
					pstmt.setNull(2, Types.VARCHAR);
					pstmt.setNull(3, Types.INTEGER);
					pstmt.setNull(4, Types.INTEGER);
					pstmt.setNull(5, Types.INTEGER);
					pstmt.setString(6, "0");
				} else {
					pstmt.setString(2, appStruct.getString("Name"));
					pstmt.setInt(3, appStruct.getInt("MinVersionMajor"));
					pstmt.setInt(4, appStruct.getInt("MinVersionMinor"));
					pstmt.setInt(5, appStruct.getInt("MinVersionDefect"));
					pstmt.setString(6, appStruct.getString("VersionExact"));
				}
				pstmt.setString(7, cfg.getString("Name"));
				pstmt.setInt(8, cfgStruct.getInt("VersionMajor"));
				pstmt.setInt(9, cfgStruct.getInt("VersionMinor"));
				pstmt.setInt(10, cfgStruct.getInt("VersionDefect"));
				pstmt.setString(11, cfgStruct.getNullableString("VersionPatch"));
				pstmt.setString(12, cfg.getString("UserName"));
				// ModificationTime must be present, since getTime is called on it; it is stored as
				// a Timestamp.
				pstmt.setTimestamp(13, new Timestamp(cfg.getDate("ModificationTime").getTime()));
				pstmt.setString(14, cfg.getNullableString("NodeBase"));
				pstmt.setString(15, cfg.getNullableString("Description"));
				pstmt.setString(16, cfg.getString("NodeFlags"));
				pstmt.setString(17, cfg.getString("NodeType"));

				DBStruct scalability = cfg.getStruct("Scalability");
				// A missing Scalability struct is replaced by an empty one, so both columns are
				// read from a struct rather than from a null reference.
				if (scalability==null) {
					scalability = new DBStruct();
				}
				pstmt.setString(18, scalability.getString("Scalability"));
				pstmt.setString(19, scalability.getNullableString("ScalabilityHashFields"));
				pstmt.executeUpdate();

				List<DBStruct> params = cfg.getStructs("Params");
				// The child rows are written after the parent row in this order, all with the same
				// cfgVersionID and the "cfg" argument.
				installer.installParams(conn, "cfg", cfgVersionID, params);
				
				List<DBStruct> messages = cfg.getStructs("Messages");
				installer.installMessages(conn, "cfg", cfgVersionID, messages);
				
				List<DBStruct> libStructs = cfg.getStructs("Libs");
				installer.installLibs(conn, "cfg", cfgVersionID, libStructs);
				
				List<DBStruct> storages = cfg.getStructs("Storages");
				installConfigurationStorages(conn, cfgVersionID, storages);
				
				List<DBStruct> links = cfg.getStructs("Links");
				installConfigurationLinks(conn, cfgVersionID, links);
				
				List<DBStruct> auditKeys = cfg.getStructs("AuditKeys");
				installer.installAuditKeys(conn, "cfg", cfgVersionID, auditKeys);
			}

			List<DBStruct> docs = cfg.getStructs("Docs");
			// Docs and files are installed on both the insert and the replace path, and the
			// replace flag is passed on to the installer.
			installer.installDocs(conn, "cfg", cfgVersionID, replace, docs);

			List<DBStruct> files = cfg.getStructs("Files");
			installer.installFiles(conn,"cfg", cfgVersionID, replace, files);

		} catch (SQLException e) {
			// Only SQLException is wrapped here. A DBException from the checks or helpers
			// propagates unchanged to the caller, which rolls back.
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

	/**
	 * Adds one el_configuration_links row per entry, holding its LinkName; an empty list writes
	 * nothing. Errors are logged with the SQL text and rethrown as DBException, which leaves the
	 * rollback to the caller.
	 */
	protected void installConfigurationLinks(Connection conn, int cfgVersionID, List<DBStruct> links) throws DBException {
		PreparedStatement pstmt = null;
		String sql = "insert into el_configuration_links (CfgVersionID, LinkName) values(?, ?)";
		try {
			for (int i = 0; i < links.size(); i++) {
				DBStruct link = links.get(i);
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, cfgVersionID);
				pstmt.setString(2, link.getString("LinkName"));
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			logger.warning("Statement (" + sql + ") execution failed: " + e);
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

	/**
	 * Adds one el_configuration_storages row per entry, rebinding the parameters of a single
	 * prepared statement for each row. Like the links helper, it never commits and leaves the
	 * rollback to whoever owns the connection.
	 */
	protected void installConfigurationStorages(Connection conn, int cfgVersionID, List<DBStruct> storages) throws DBException {
		PreparedStatement pstmt = null;
		String sql = "insert into el_configuration_storages (CfgVersionID, StorageName, Description) values(?, ?, ?)";
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < storages.size(); i++) {
				DBStruct storage = storages.get(i);
				pstmt.setInt(1, cfgVersionID);
				pstmt.setString(2, storage.getString("StorageName"));
				pstmt.setString(3, storage.getString("Description"));
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			logger.warning("Statement (" + sql + ") execution failed: " + e);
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
