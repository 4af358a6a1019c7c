/*
 * Reads one configuration version back into the nested DBStruct layout that
 * DBConfigurationInstaller consumes. loadConfiguration finds the el_configurations row by name and
 * full version and maps its columns onto the top-level struct and its App, Cfg and Scalability
 * sub-structs. It then fills the child lists through DBPackageLoader and the two helpers, all on
 * the same pooled connection, which it closes at the end. String values are escaped by doubling
 * their quotes before they are concatenated into the SQL.
 */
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

public class DBConfigurationLoader {

	/**
	 * Loads configuration from database.
	 * 
	 * @param targetDir
	 * 				the directory for files from package (used by loading files from db).
	 * @param name
	 *            the configuration name.
	 * @param major
	 *            the configuration major version.
	 * @param minor
	 *            the configuration minor version.
	 * @param defect
	 *            the configuration defect version.
	 * @param patch
	 *            the configuration patch version.
	 * @return DBStruct containing the configuration.
	 */
	public DBStruct loadConfiguration(String targetDir, String name, int major, int minor, int defect, String patch) throws DBException {
		Connection conn = null;
		ResultSet result = null;
		Statement stmt = null;

		try {
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.createStatement();

			// A null patch has to be matched with "is null", because an "=" comparison with NULL
			// never matches in SQL; this is how a patch stored as NULL is found.
			String sqlPatch = (patch == null) ? "CfgVersionPatch is null" : ("CfgVersionPatch = '" + escapeLiteral(patch) + "'");

			result = stmt.executeQuery("select * from el_configurations where CfgName = '" + escapeLiteral(name) + "' and CfgVersionMajor = " + major + " and CfgVersionMinor = " + minor
					+ " and CfgVersionDefect = " + defect + " and " + sqlPatch);
			if (!result.next()) {
				// No row means the version is not installed. The message shows, for example,
				// "1.2.3-b" for patch "b", or "1.2.3 " when the patch is null or empty. When
				// several rows match, only the first one is read.
				throw new DBException(new ELMessage("SYSTEMTOOLS58015", name, major + "." + minor + "." + defect + ((patch == null || patch.isEmpty()) ? " " : "-" + patch)));
			}

			// This id keys every child query below.
			int cfgVersionID = result.getInt("CfgVersionID");

			DBStruct struct = new DBStruct();

			String appName = result.getString("AppName");
			// App is added only when AppName is set. This mirrors the installer, which writes a
			// null AppName when the package has no App.
			if (appName != null) {
				DBStruct app = new DBStruct();

				app.setString("Name", appName);
				app.setInt("MinVersionMajor", result.getInt("AppVersionMajor"));
				app.setInt("MinVersionMinor", result.getInt("AppVersionMinor"));
				app.setInt("MinVersionDefect", result.getInt("AppVersionDefect"));
				app.setString("VersionExact", result.getString("AppVersionExact"));

				struct.addStruct("App", app);
			}

			DBStruct cfg = new DBStruct();
			// Name goes on the top-level struct, not inside Cfg, because that is where the
			// installer reads it.
			struct.setString("Name", result.getString("CfgName"));
			cfg.setInt("VersionMajor", result.getInt("CfgVersionMajor"));
			cfg.setInt("VersionMinor", result.getInt("CfgVersionMinor"));
			cfg.setInt("VersionDefect", result.getInt("CfgVersionDefect"));
			cfg.setString("VersionPatch", result.getString("CfgVersionPatch"));
			struct.addStruct("Cfg", cfg);

			struct.setString("UserName", result.getString("UserName"));
			struct.setDate("ModificationTime", result.getTimestamp("ModificationTime"));
			struct.setString("NodeBase", result.getString("NodeBase"));
			struct.setString("Description", result.getString("Description"));
			struct.setString("NodeFlags", result.getString("NodeFlags"));
			struct.setString("NodeType", result.getString("NodeType"));

			DBStruct scalability = new DBStruct();				
			// The Scalability struct is attached only when the column is not null. Otherwise it is
			// left out, and the installer substitutes an empty one.
			if (result.getString("Scalability") != null) {
				struct.addStruct("Scalability", scalability);

				scalability.setString("Scalability", result.getString("Scalability"));
				scalability.setString("ScalabilityHashFields", result.getString("ScalabilityHashFields"));
			}

			DBPackageLoader loader = new DBPackageLoader();
			// The child lists are filled in this order on the same connection; files and docs also
			// receive targetDir.
			loader.loadParams(conn, "cfg", cfgVersionID, struct);
			loader.loadMessages(conn, "cfg", cfgVersionID, struct);
			loader.loadLibs(conn, "cfg", cfgVersionID, struct);
			loader.loadAuditKeys(conn, "cfg", cfgVersionID, struct);
			loadConfigurationStorages(conn, cfgVersionID, struct);
			loadConfigurationLinks(conn, cfgVersionID, struct);
			loader.loadFiles(conn, targetDir, "cfg", cfgVersionID, struct);
			loader.loadDocs(conn, targetDir, "cfg", cfgVersionID, struct);
			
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
	 * Appends one Storages entry for each el_configuration_storages row of the version; a version
	 * with no rows adds nothing. The int id is concatenated unquoted, and any SQLException
	 * propagates to loadConfiguration, which wraps it.
	 */
	protected void loadConfigurationStorages(Connection conn, int versionID, DBStruct struct)  throws SQLException {
		String sql = "select * from el_configuration_storages where CfgVersionID=";
		sql += versionID;

		Statement stmt = conn.createStatement();
		ResultSet result = stmt.executeQuery(sql);

		while (result.next()) {

			DBStruct storage = new DBStruct();
			storage.setString("StorageName", result.getString("StorageName"));
			storage.setString("Description", result.getString("Description"));
			struct.addStruct("Storages", storage);
		}
		result.close();
		stmt.close();
	}
	
	/**
	 * Works like the storages helper, appending each LinkName of the version under Links.
	 */
	public void loadConfigurationLinks(Connection conn, int versionID, DBStruct struct)  throws SQLException {
		
		String sql = "select * from el_configuration_links where CfgVersionID=";
		sql += versionID;

		Statement stmt = conn.createStatement();
		ResultSet result = stmt.executeQuery(sql);

		while (result.next()) {
			DBStruct link = new DBStruct();
			link.setString("LinkName", result.getString("LinkName"));
			struct.addStruct("Links", link);
		}
		result.close();
		stmt.close();
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		// Null passes through unchanged. For example, "it's" becomes "it''s", which the database
		// reads back as "it's".
		return value == null ? null : value.replace("'", "''");
	}
}
