package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class provides methods for checking if the specified application,
 * configuration or library is already installed to the database.
 */
public class DBInstallationChecker {

    /**
     * Check if the exact version of the specified application is in the database.
     * 
     * @param conn database connection
     * @param name application name
     * @param major application version major number
     * @param minor application version minor number
     * @param defect application version defect number
     * @param patch application version patch string
     *
     * @return true if the application is installed, false otherwise
     * @throws DBException if a database or another error occured
     */
    public boolean checkApplication(Connection conn, String name, int major, int minor, int defect, String patch)
        throws DBException {
        // An empty patch string is treated the same as a missing one, so both match rows whose
        // patch column is SQL null.
        if (patch != null && patch.length() == 0) {
            patch = null;
        }
        String sqlPatch = null;
        // SQL "= null" never matches, so a missing patch needs the "is null" form to find rows
        // stored without a patch.
        if (patch == null) {
            sqlPatch = "AppVersionPatch is null";
        } else {
            // Quotes in the patch are doubled so the value stays inside its string literal.
            sqlPatch = "AppVersionPatch = '" + escapeSql(patch) + "'";
        }
        // Version numbers are ints and go into the query unquoted; only the name and patch are
        // text literals.
        return checkObject(conn, "select AppVersionID from el_applications where AppName = '" + escapeSql(name) + "'" +
        " and AppVersionMajor = " + major + " and AppVersionMinor = " + minor + " and AppVersionDefect = " + defect + " and " + sqlPatch);
    }

    /**
     * Check if the exact version of the specified configuration is in the database.
     * 
     * @param conn database connection
     * @param name configuration name
     * @param major configuration version major number
     * @param minor configuration version minor number
     * @param defect configuration version defect number
     * @param patch configuration version patch string
     *
     * @return true if the configuration is installed, false otherwise
     * @throws DBException if a database or another error occured
     */
    public boolean checkConfiguration(Connection conn, String name, int major, int minor, int defect, String patch)
        throws DBException {
        // An empty patch string is treated as no patch, matching rows whose patch column is SQL
        // null.
        if (patch != null && patch.length() == 0) {
            patch = null;
        }
        String sqlPatch = null;
        // A missing patch must be tested with "is null", because "= null" matches no row.
        if (patch == null) {
            sqlPatch = "CfgVersionPatch is null";
        } else {
            sqlPatch = "CfgVersionPatch = '" + escapeSql(patch) + "'";
        }
        return checkObject(conn, "select CfgVersionID from el_configurations where CfgName = '" + escapeSql(name) + "'" +
        " and CfgVersionMajor = " + major + " and CfgVersionMinor = " + minor + " and CfgVersionDefect = " + defect + " and " + sqlPatch);
    }

    /**
     * Check if the exact version of the specified library is in the database.
     * 
     * @param conn database connection
     * @param name library name
     * @param major library version major number
     * @param minor library version minor number
     * @param defect library version defect number
     * @param patch library version patch string
     *
     * @return true if the library is installed, false otherwise
     * @throws DBException if a database or another error occured
     */
    public boolean checkLibrary(Connection conn, String name, int major, int minor, int defect, String patch)
        throws DBException {
        // An empty patch string is treated as no patch, matching rows whose patch column is SQL
        // null.
        if (patch != null && patch.length() == 0) {
            patch = null;
        }
        String sqlPatch = null;
        // A missing patch must be tested with "is null", because "= null" matches no row.
        if (patch == null) {
            sqlPatch = "LibVersionPatch is null";
        } else {
            sqlPatch = "LibVersionPatch = '" + escapeSql(patch) + "'";
        }
        return checkObject(conn, "select LibVersionID from el_libraries where LibName = '" + escapeSql(name) + "'" +
        " and LibVersionMajor = " + major + " and LibVersionMinor = " + minor + " and LibVersionDefect = " + defect + " and " + sqlPatch);
    }

    /**
     * Check if any equal or greater version of the specified application is in the database.
     * 
     * @param conn database connection
     * @param name application name
     * @param major application version major number
     * @param minMinor application version minimum minor number
     * @param minDefect application version minimum defect number
     * @param exact minimum version exact flag
     *
     * @return true if the application is installed, false otherwise
     * @throws DBException if a database or another error occured
     */
    public boolean checkApplication(Connection conn, String name, int major, int minMinor, int minDefect, boolean exact)
        throws DBException {
        // With the exact flag only major.minor.defect must match; the patch column is not checked
        // at all.
        if (exact) {
            return checkObject(conn, "select AppVersionID from el_applications where AppName = '" + escapeSql(name) + "'" +
            " and AppVersionMajor = " + major + " and AppVersionMinor " + "=" + " " + minMinor + " and AppVersionDefect " + "=" + " " + minDefect);
        }

        // Any higher minor within the same major satisfies the minimum whatever its defect, e.g. a
        // minimum of 2.3.5 is met by 2.4.0.
        if (checkObject(conn, "select AppVersionID from el_applications where AppName = '" + escapeSql(name) + "'" +
        " and AppVersionMajor = " + major + " and AppVersionMinor >" + minMinor)) {
            return true;
        }

        // At the same minor the defect must reach the minimum, e.g. a minimum of 2.3.5 is met by
        // 2.3.5 or 2.3.7 but not 2.3.4; a higher major never counts.
        if (checkObject(conn, "select AppVersionID from el_applications where AppName = '" + escapeSql(name) + "'" +
                " and AppVersionMajor = " + major + " and AppVersionMinor = " + minMinor + " and AppVersionDefect >= " + minDefect)) {
                return true;
            }

        return false;
    }

    /**
     * Check if any equal or greater version of the specified configuration is in the database.
     * 
     * @param conn database connection
     * @param name configuration name
     * @param major configuration version major number
     * @param minMinor configuration version minimum minor number
     * @param minDefect configuration version minimum defect number
     * @param exact minimum version exact flag
     *
     * @return true if the configuration is installed, false otherwise
     * @throws DBException if a database or another error occured
     */
    public boolean checkConfiguration(Connection conn, String name, int major, int minMinor, int minDefect, boolean exact)
        throws DBException {
        // With the exact flag only major.minor.defect must match; the patch column is not checked.
        if (exact) {
            return checkObject(conn, "select CfgVersionID from el_configurations where CfgName = '" + escapeSql(name) + "'" +
            " and CfgVersionMajor = " + major + " and CfgVersionMinor " + "=" + " " + minMinor + " and CfgVersionDefect " + "=" + " " + minDefect);
        }

        // Any higher minor within the same major satisfies the minimum regardless of defect.
        if (checkObject(conn, "select CfgVersionID from el_configurations where CfgName = '" + escapeSql(name) + "'" +
        " and CfgVersionMajor = " + major + " and CfgVersionMinor >" + minMinor)) {
            return true;
        }

        // At the same minor the defect must be at least the minimum; a different major never
        // qualifies.
        if (checkObject(conn, "select CfgVersionID from el_configurations where CfgName = '" + escapeSql(name) + "'" +
                " and CfgVersionMajor = " + major + " and CfgVersionMinor = " + minMinor + " and CfgVersionDefect >= " + minDefect)) {
                return true;
            }

        return false;
    }

    /**
     * Check if any equal or greater version of the specified library is in the database.
     * 
     * @param conn database connection
     * @param name library name
     * @param major library version major number
     * @param minMinor library version minimum minor number
     * @param minDefect library version minimum defect number
     * @param exact minimum version exact flag
     *
     * @return true if the library is installed, false otherwise
     * @throws DBException if a database or another error occured
     */
    public boolean checkLibrary(Connection conn, String name, int major, int minMinor, int minDefect, boolean exact)
        throws DBException {
        // With the exact flag only major.minor.defect must match; the patch column is not checked.
        if (exact) {
            return checkObject(conn, "select LibVersionID from el_libraries where LibName = '" + escapeSql(name) + "'" +
            " and LibVersionMajor = " + major + " and LibVersionMinor " + "=" + " " + minMinor + " and LibVersionDefect " + "=" + " " + minDefect);
        }

        // Any higher minor within the same major satisfies the minimum, e.g. a minimum of 1.2.9 is
        // met by 1.3.0.
        if (checkObject(conn, "select LibVersionID from el_libraries where LibName = '" + escapeSql(name) + "'" +
        " and LibVersionMajor = " + major + " and LibVersionMinor >" + minMinor)) {
            return true;
        }

        // At the same minor the defect must be at least the minimum; a different major never
        // qualifies.
        if (checkObject(conn, "select LibVersionID from el_libraries where LibName = '" + escapeSql(name) + "'" +
                " and LibVersionMajor = " + major + " and LibVersionMinor = " + minMinor + " and LibVersionDefect >= " + minDefect)) {
                return true;
            }

        return false;
    }

    /**
     * Check if the object (application, configuration or library ) is in the database.
     * 
     * @param conn database connection
     * @param sql check SQL query
     *
     * @return true if the object is installed, false otherwise
     * @throws DBException if a database or another error occured
     */
    protected boolean checkObject(Connection conn, String sql) throws DBException {
        // The statement runs on the caller's connection and neither commits nor closes it, so the
        // check can take part in an open install transaction.
        ResultSet result = null;
        Statement stmt = null;

        try {
            stmt = conn.createStatement();

            result = stmt.executeQuery(sql);
            // One row is enough; the number of matching rows is not counted.
            if (!result.next()) {
                return false;
            }
        } catch (SQLException e) {
            // Database failures are wrapped in DBException so callers deal with a single exception
            // type.
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            // Close errors are ignored so they cannot hide the query result or the original
            // exception.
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

        return true;
    }

    /**
     * Escape single quotes of a value placed inside an SQL string literal.
     */
    private static String escapeSql(String value) {
        // A null value stays null; the callers concatenate it, which gives the text null inside
        // the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
