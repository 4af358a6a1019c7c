/*
 * Lists and deletes the library, application and configuration package versions that no row of the
 * node tables or their work copies refers to. The Kind constants hold the table names for each
 * kind, and unused() builds the shared FROM/WHERE tail that both the listing query and the delete
 * statement reuse, so listing and deleting apply the same test. Listing runs one query per kind,
 * each on its own pooled connection, and turns the rows into DTOs. Deleting runs all three kinds
 * on one connection in a single transaction and re-checks each id before removing its child rows.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.LibDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds and deletes the unused library, application and configuration packages in the EventLink
 * database (pool DB.poolID): the versions that no node and no work node uses. A package is
 * deleted with its parameters, messages, audit keys, files, docs and library dependencies, and a
 * configuration also with its links and storages. The ids are the version ids of the packages.
 */
public class DbCleanupService implements CleanupService {

    /**
     * For each kind: the column prefix, the package table, the suffix after el_ of the usage
     * tables, and the child tables keyed by the same version id column.
     */
    private enum Kind {
        LIB("lib", "el_libraries", "libs_in_nodes", "el_library_auditkeys", "el_library_docs", "el_library_files",
                "el_library_messages", "el_library_params", "el_libs_in_libs"),
        APP("app", "el_applications", "nodes", "el_application_auditkeys", "el_application_docs", "el_application_files",
                "el_application_messages", "el_application_params", "el_libs_in_apps"),
        CFG("cfg", "el_configurations", "nodes", "el_configuration_auditkeys", "el_configuration_docs",
                "el_configuration_files", "el_configuration_links", "el_configuration_messages", "el_configuration_params",
                "el_configuration_storages", "el_libs_in_cfgs");

        private final String prefix;
        private final String table;
        private final String usedIn;
        private final String[] children;

        Kind(String prefix, String table, String usedIn, String... children) {
            this.prefix = prefix;
            this.table = table;
            this.usedIn = usedIn;
            this.children = children;
        }

        /**
         * From the package table, the versions that neither el_<usedIn> nor el_work_<usedIn> names.
         */
        String unused() {
            // For LIB the id column is libversionid and the usage tables are el_libs_in_nodes and
            // el_work_libs_in_nodes, while APP and CFG both check el_nodes and el_work_nodes. The
            // is not null filters matter because NOT IN against a subquery that returns a null
            // matches no rows at all.
            String id = prefix + "versionid";
            return " from " + table + " where " + id + " not in (select " + id + " from el_" + usedIn + " where " + id
                    + " is not null) and " + id + " not in (select " + id + " from el_work_" + usedIn + " where " + id
                    + " is not null)";
        }
    }

    @Override
    public boolean listUnusedPackages(List<String> libPackages, List<String> appPackages, List<String> cfgPackages) throws DBException {
        // The three unused queries run before this call, each on its own connection, and their DTO
        // lists go on with the caller's lists; the returned boolean comes from that call.
        return RestCleanupService.listUnusedPackages(getUnusedLibs(), getUnusedApps(), getUnusedCfgs(), libPackages,
                appPackages, cfgPackages);
    }

    /**
     * Deletes the packages of the given ids that are still unused.
     */
    @Override
    public void deleteUnusedPackages(List<String> libPackages, List<String> appPackages, List<String> cfgPackages) throws DBException {
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID)) {
            // With autocommit off the three kinds are committed together, and commit is reached
            // only if every delete before it succeeded.
            conn.setAutoCommit(false);
            delete(conn, Kind.LIB, libPackages);
            delete(conn, Kind.APP, appPackages);
            delete(conn, Kind.CFG, cfgPackages);
            conn.commit();
        } catch (DBConnectionPoolException e) {
            // Pool failures and SQL failures map to different message codes.
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
        } catch (SQLException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        }
    }

    public List<LibDto> getUnusedLibs() throws DBException {
        List<LibDto> libs = new ArrayList<LibDto>();
        for (String[] lib : loadUnused(Kind.LIB)) {
            // Row layout from loadUnused is 0 id, 1 name, 2 version, 3 description; the id text is
            // parsed back to a long for the DTO.
            libs.add(new LibDto(lib[1], lib[2], lib[3], Long.parseLong(lib[0])));
        }
        return libs;
    }

    public List<AppDto> getUnusedApps() throws DBException {
        List<AppDto> apps = new ArrayList<AppDto>();
        for (String[] app : loadUnused(Kind.APP)) {
            apps.add(new AppDto(app[1], app[2], app[3], Long.parseLong(app[0])));
        }
        return apps;
    }

    public List<CfgDto> getUnusedCfgs() throws DBException {
        List<CfgDto> cfgs = new ArrayList<CfgDto>();
        for (String[] cfg : loadUnused(Kind.CFG)) {
            cfgs.add(new CfgDto(cfg[1], cfg[2], cfg[3], Long.parseLong(cfg[0])));
        }
        return cfgs;
    }

    /**
     * Id, name, version ("major.minor.defect" and the patch after a space) and description of each
     * unused package.
     */
    private List<String[]> loadUnused(Kind kind) throws DBException {
        String p = kind.prefix;
        List<String[]> packages = new ArrayList<String[]>();
        // Ordering by name and then version id keeps the versions of one package next to each
        // other.
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID);
                PreparedStatement select = conn.prepareStatement("select " + p + "versionid, " + p + "name, " + p + "versionmajor, "
                        + p + "versionminor, " + p + "versiondefect, " + p + "versionpatch, description" + kind.unused()
                        + " order by " + p + "name, " + p + "versionid")) {
            ResultSet result = select.executeQuery();
            while (result.next()) {
                // Example: major 2, minor 1, defect 0 and patch p3 give "2.1.0 p3", and a null
                // patch gives "2.1.0" with no trailing space.
                String patch = result.getString(6);
                packages.add(new String[] { result.getString(1), result.getString(2), result.getString(3) + "."
                        + result.getString(4) + "." + result.getString(5) + (patch == null ? "" : " " + patch), result.getString(7) });
            }
        } catch (DBConnectionPoolException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
        } catch (SQLException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        }
        return packages;
    }

    private void delete(Connection conn, Kind kind, List<String> ids) throws SQLException {
        // A null list means nothing to delete for this kind; an empty list likewise deletes
        // nothing.
        if (ids == null) {
            return;
        }
        String id = kind.prefix + "versionid";
        for (String uid : ids) {
            // The package row is deleted only if it still passes the unused test, so an id that
            // became used after listing, or is already gone, deletes 0 rows and its child rows are
            // kept.
            if (delete(conn, "delete" + kind.unused() + " and " + id + " = ?", uid) > 0) {
                // Children are removed only after their package row went, all inside the caller's
                // uncommitted transaction.
                for (String child : kind.children) {
                    delete(conn, "delete from " + child + " where " + id + " = ?", uid);
                }
            }
        }
    }

    private int delete(Connection conn, String sql, String uid) throws SQLException {
        try (PreparedStatement delete = conn.prepareStatement(sql)) {
            // Every statement passed here has exactly one parameter, the version id; an id that is
            // not a decimal long makes Long.parseLong throw NumberFormatException.
            delete.setLong(1, Long.parseLong(uid));
            return delete.executeUpdate();
        }
    }
}
