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
import java.util.ArrayList;
import java.util.List;

/**
 * The class is to load main information about applications and configurations.
 *
 */
public class DBConfigLoader {

	/**
	 * Loads names of all applications.
	 * 
	 * @return list of applications names.
	 */
	public List<DBStruct> loadApplications() throws DBException {
		// Each struct holds only AppName here; the version and description keys are absent, so
		// callers must not read them from these results.
		return loadApps("select distinct AppName from el_Applications", true);
	}

	/**
	 * Loads all versions of specific application.
	 * 
	 * @param name
	 * 		   application name.
	 * @return list of application versions.
	 */
	public List<DBStruct> loadApplicationVersions(String name) throws DBException {
		// The name is quote-doubled before concatenation, so a name such as O'Brien stays one
		// literal instead of ending the string early; a null name yields the text "null" and
		// matches no row.
		return loadApps("select * from el_Applications where AppName = '" + escapeLiteral(name) + "'", false);
	}

	/**
	 * Loads all versions of all applications.
	 * 
	 * @return list of application versions.
	 */
	public List<DBStruct> loadApps() throws DBException {
		return loadApps("select * from el_Applications", false);
	}

	/**
	 * Shared reader for the application queries. When includeNameOnly is true the query must
	 * return AppName; otherwise it must also return AppVersionID, the four version columns and
	 * Description, or getString throws SQLException.
	 */
	private List<DBStruct> loadApps(String sqlQuery, boolean includeNameOnly) throws DBException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;

		List<DBStruct> applications = new ArrayList<DBStruct>();

		try {
			// Connection, statement and result set are released in the finally block in reverse
			// order of opening; close failures are ignored so they never hide the original
			// exception.
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.createStatement();
			result = stmt.executeQuery(sqlQuery);
			while (result.next()) {
				DBStruct app = new DBStruct();
				app.setString("AppName", result.getString("AppName"));
				if (!includeNameOnly) {
					app.setLong("AppVersionID", result.getLong("AppVersionID"));
					app.setString("AppVersionMajor", result.getString("AppVersionMajor"));
					app.setString("AppVersionMinor", result.getString("AppVersionMinor"));
					app.setString("AppVersionDefect", result.getString("AppVersionDefect"));
					app.setString("AppVersionPatch", result.getString("AppVersionPatch"));
					app.setString("Description", result.getString("Description"));
				}
				applications.add(app);
			}
		} catch (DBConnectionPoolException e) {
			// Pool failures and SQL failures map to different message codes, so callers can tell a
			// missing connection from a failing query.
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

		// An empty table gives an empty list, never null.
		return applications;
	}

	/**
	 * Loads names of all configurations.
	 * 
	 * @return list of configurations names.
	 */
	public List<DBStruct> loadConfigurations() throws DBException {
		// Each struct holds only CfgName; the distinct query would fail if version columns were
		// read.
		return loadCfgs("select distinct CfgName from el_configurations", true);
	}

	/**
	 * Loads all versions of specific configuration.
	 * 
	 * @param name
	 *            the configuration name.
	 * @return list of configuration versions.
	 */
	public List<DBStruct> loadConfigurationVersions(String name) throws DBException {
		// Quote-doubling keeps the name inside one SQL literal.
		return loadCfgs("select * from el_configurations where CfgName = '" + escapeLiteral(name) + "'", false);
	}


	/**
	 * Loads all versions of all configurations.
	 * 
	 * @return list of configuration versions.
	 */
	public List<DBStruct> loadCfgs() throws DBException {
		return loadCfgs("select * from el_configurations", false);
	}

	/**
	 * Same pattern as loadApps: the numeric version id is read with getLong, so a NULL id becomes 0.
	 */
	private List<DBStruct> loadCfgs(String sqlQuery, boolean includeNameOnly) throws DBException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;

		List<DBStruct> configurations = new ArrayList<DBStruct>();

		try {
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.createStatement();
			result = stmt.executeQuery(sqlQuery);
			while (result.next()) {
				DBStruct cfg = new DBStruct();
				cfg.setString("CfgName", result.getString("CfgName"));
				if (!includeNameOnly) {
					cfg.setLong("CfgVersionID", result.getLong("CfgVersionID"));
					cfg.setString("CfgVersionMajor", result.getString("CfgVersionMajor"));
					cfg.setString("CfgVersionMinor", result.getString("CfgVersionMinor"));
					cfg.setString("CfgVersionDefect", result.getString("CfgVersionDefect"));
					cfg.setString("CfgVersionPatch", result.getString("CfgVersionPatch"));
					cfg.setString("Description", result.getString("Description"));
				}
				configurations.add(cfg);
			}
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

		return configurations;
	}

	/**
	 * Loads names of all libraries.
	 * 
	 * @return list of libraries names.
	 */
	public List<DBStruct> loadLibraries() throws DBException {
		return loadLibs("select distinct LibName from el_libraries", true);
	}

	/**
	 * Loads all versions of specific library.
	 * 
	 * @param name
	 *            library name.
	 * 
	 * @return list of library versions.
	 */
	public List<DBStruct> loadLibraryVersions(String name) throws DBException {
		return loadLibs("select * from el_libraries where LibName = '" + escapeLiteral(name) + "'", false);
	}

	/**
	 * Loads all versions of all libraries.
	 * 
	 * @return list of library versions.
	 */
	public List<DBStruct> loadLibs() throws DBException {
		return loadLibs("select * from el_libraries", false);
	}

	/**
	 * Unlike the other readers this one is public, so callers may pass their own query; it must
	 * return LibName, plus LibVersionID, the version columns and Description when includeNameOnly
	 * is false.
	 */
	public List<DBStruct> loadLibs(String sqlQuery, boolean includeNameOnly) throws DBException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;

		List<DBStruct> libraries = new ArrayList<DBStruct>();

		try {
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.createStatement();
			result = stmt.executeQuery(sqlQuery);
			while (result.next()) {
				DBStruct lib = new DBStruct();
				lib.setString("LibName", result.getString("LibName"));
				if (!includeNameOnly) {
					lib.setLong("LibVersionID", result.getLong("LibVersionID"));
					lib.setString("LibVersionMajor", result.getString("LibVersionMajor"));
					lib.setString("LibVersionMinor", result.getString("LibVersionMinor"));
					lib.setString("LibVersionDefect", result.getString("LibVersionDefect"));
					lib.setString("LibVersionPatch", result.getString("LibVersionPatch"));
					lib.setString("Description", result.getString("Description"));
				}
				libraries.add(lib);
			}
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

		return libraries;
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		// Null passes through unchanged; only the single quote is doubled, for example "a'b"
		// becomes "a''b".
		return value == null ? null : value.replace("'", "''");
	}
}
