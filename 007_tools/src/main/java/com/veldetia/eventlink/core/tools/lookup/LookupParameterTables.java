/*
 * Moves the rows of four lookup parameter tables between the database and a text file of SQL
 * INSERT statements, one statement per line. Export reads lookup_companies and then groups,
 * screens and fields on one connection, writing each row as an INSERT into a timestamped .sql file
 * in the working directory. Import runs such a file line by line, first deleting any company row
 * whose id appears again in the file. Both directions lock all four tables through
 * LookupTableUtil, commit that lock, check that the current thread holds every lock, and release
 * the locks in finally. A data source must be set before either call.
 */
package com.veldetia.eventlink.core.tools.lookup;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.lookup.LookupCompaniesService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Imports or exports the lookup parameters.
 */
public class LookupParameterTables implements LookupCompaniesService {

    private static final Logger logger = Logger.getLogger(LookupParameterTables.class.getName());

    /**
     * Gives out the connections for import and export; after the boolean constructor it stays null
     * until setDataSource is called.
     */
    protected LookupDataSource dataSource = null;
    /**
     * The four tables that are locked, checked and released together around each import and
     * export.
     */
    private static final List<String> TABLE_NAME_LIST = new ArrayList<String>();
    static{
        TABLE_NAME_LIST.add("LOOKUP_COMPANIES");
        TABLE_NAME_LIST.add("LOOKUP_GROUPS");
        TABLE_NAME_LIST.add("LOOKUP_SCREENS");
        TABLE_NAME_LIST.add("LOOKUP_FIELDS");
    }

    /** Default constructor. */
    public LookupParameterTables() throws ToolException {

        try {
            dataSource = new LookupDataSource();
        } catch(SQLException e) {
            // Logs the cause's message when there is a cause, else the exception's own message;
            // the thrown ToolException always carries the outer message.
            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63002", e.getMessage()));
        }
    }

    /**
     * Constructor that does not create a data source.
     */
    public LookupParameterTables(boolean initialise) throws ToolException {
    }

    /** Imports Lookup parameter tables contents to database.
     * @param sqlFile SQL-file from where Lookup contents are to be imported
     * @return true if import succeeded
     */
    public boolean importLookupFile(File sqlFile) throws ToolException {
        // The method either returns true or throws ToolException, so it has no false result;
        // callers learn of failure only through the exception.
        logger.log(Level.FINE, "Attempt to import Lookup parameters using file[{0}]", sqlFile.getAbsolutePath());
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement pstmtCheck = null;
        PreparedStatement pstmtDelete = null;
        ResultSet result = null;
        String str, checkCompany, deleteCompany;
        List<Long> idList = null;

        // The company id is the only key used to find an existing company before its INSERT line
        // runs.
        checkCompany = "select * from lookup_companies where companyID = ?";
        deleteCompany = "delete from lookup_companies where companyID = ?";

        try {
            conn = dataSource.getConnection();
            // With auto-commit off, the deletes and inserts from the file commit together at the
            // end, or are rolled back on an SQL or I/O error.
            conn.setAutoCommit(false);

            logger.finest("Locking tables before process");
            // The returned ids are what finally hands to unlockLookupTable; the lock is committed
            // on its own, before any data is touched.
            idList = LookupTableUtil.lockLookupTable(conn, TABLE_NAME_LIST, "IMP");
            conn.commit();

            // The import stops if any of the four tables is not locked by this thread.
            // ToolException is not caught by the catch blocks below, so finally still releases the
            // ids returned above.
            if (!LookupTableUtil.isAllTablesLockedByCurrentThread(conn, TABLE_NAME_LIST) ) {
                throw new ToolException(new ELMessage("SYSTEMTOOLS63000", "Table(s) locked by other process."));
            }
            logger.log(Level.FINEST, "Table locked successfully. Begin to read file. IDs are {0}", idList);

            stmt = conn.createStatement();
            pstmtCheck = conn.prepareStatement(checkCompany);
            pstmtDelete = conn.prepareStatement(deleteCompany);

            BufferedReader in = new BufferedReader(new FileReader(sqlFile));

            while ((str = in.readLine()) != null) {
                // Only company INSERT lines trigger the check. Example: for the line INSERT INTO
                // Lookup_Companies (...) VALUES('C1', 'T', 1, 'D'); lastIndexOf finds the
                // parenthesis after VALUES, the first comma after it ends the value, giving 'C1',
                // and removing the quotes leaves C1.
                if (str.startsWith("INSERT INTO Lookup_Companies")) {
                    int pos = str.lastIndexOf("(");
                    int end = str.indexOf(",", pos);

                    String companyName = str.substring(pos + 1, end);
                    companyName = companyName.replace("'", "");
                    pstmtCheck.setString(1, companyName);
                    result = pstmtCheck.executeQuery();

                    // If the company already exists, its row is deleted first, and the INSERT run
                    // just below recreates it from the file.
                    if (result.next()) {
                        pstmtDelete.setString(1, companyName);
                        pstmtDelete.executeUpdate();
                        System.out.println("Note! Lookup company configuration '" + companyName + "' deleted before update.");
                    }
                }

                // Semicolons are removed, including the terminator the export writes after each
                // statement, and the line is then sent to executeUpdate as one statement.
                str = str.replace(";", "");
                stmt.executeUpdate(str);
            }

            in.close();
            // Commits the deletes and inserts only after every line of the file has run.
            conn.commit();
        } catch (SQLException e) {
            try {
                // Undoes the partial import; the lock was committed earlier, so rollback leaves it
                // in place for finally to release.
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            // SQL failures map to message SYSTEMTOOLS63004; the I/O branch below maps to
            // SYSTEMTOOLS63000.
            throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
        } catch (IOException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63000", e.getMessage()));
        } finally{
            if(conn != null) {
                try {
                    logger.finest("Releasing lock for all tables involved.");
                    // Runs on every path, including a failed lock check, and commits the release;
                    // an SQLException here is swallowed, so it never replaces the exception
                    // already being thrown.
                    LookupTableUtil.unlockLookupTable(conn, idList);
                    conn.commit();
                } catch (SQLException e) {}
            }

            // The result set and statements are closed after the unlock, and the connection last,
            // because the unlock needs the open connection.
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ign) {}
            }

            if (pstmtCheck != null) {
                try {
                    pstmtCheck.close();
                } catch (SQLException ign) {}
            }

            if (pstmtDelete != null) {
                try {
                    pstmtDelete.close();
                } catch (SQLException ign) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ign) {}
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {}
            }
        }

        return true;
    }

    /** Exports Lookup parameter tables contents from database.
     *
     * @return Lookup parameter file name
     */
    public String exportLookupFile() throws ToolException {
        // Returns the name of the written file, or an empty string when lookup_companies has no
        // rows, in which case the file is deleted again.
        logger.fine("Attempt to export Lookup parameters.");

        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        String select;
        // The name is lookup_parameter_conf_ followed by a yyyyMMddHHmmss timestamp and .sql; the
        // file is placed in the working directory.
        String  outFileName = LookupFile.getParameterSQLFileName();
        File outFile = new File(System.getProperty("user.dir"), outFileName);
        FileWriter writer = null;
        StringBuilder insert;
        // Total rows written across all four tables; when it is still zero in finally, the output
        // file is deleted.
        int rows = 0;
        List<Long> idList = null;

        logger.log(Level.FINEST, "Output filename is [{0}]", outFile.getAbsolutePath());

        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            // The file is created before locking, so a failed lock check still leaves finally to
            // close it and, with rows at zero, delete it.
            writer = new FileWriter(outFile);

            logger.finest("Locking tables before process");
            idList = LookupTableUtil.lockLookupTable(conn, TABLE_NAME_LIST, "EXP");
            conn.commit();

            // As in import, a thrown ToolException skips the catch blocks but not the unlock in
            // finally.
            if (!LookupTableUtil.isAllTablesLockedByCurrentThread(conn, TABLE_NAME_LIST) ) {
                throw new ToolException(new ELMessage("SYSTEMTOOLS63001", "Table(s) locked by other process."));
            }
            logger.finest("Table locked successfully. Begin to read file. IDs are " + idList);

            select = "select companyid, title, displayorder, description from lookup_companies order by companyid";
            result = stmt.executeQuery(select);

            while (result.next()) {
                rows++;
                // Example: companyid C1, a null title, displayorder 2 and description it's produce
                // VALUES('C1', null, 2, 'it''s'); ending with a newline, so import reads one
                // statement per line.
                insert = new StringBuilder("INSERT INTO Lookup_Companies (CompanyID,Title,DisplayOrder,Description) VALUES(");
                insert.append(handleNullString(result, "companyid")).append(", ");
                insert.append(handleNullString(result, "title")).append(", ");
                // getInt returns 0 for SQL NULL, so a missing display order is exported as 0.
                insert.append(result.getInt("displayorder")).append(", ");
                insert.append(handleNullString(result, "description")).append(")").append(";\n");

                writer.write(insert.toString());
            }

            if (rows > 0) {
                writer.flush();
            }

            // With no company rows the method returns at once: the other three tables are not
            // read, and finally unlocks and deletes the empty file.
            if (rows == 0) {
                return "";
            }

            // Child tables are appended after the companies on the same connection and writer, so
            // company rows come first in the file and run first on import. Each helper returns its
            // own count, which is added to rows.
            rows += fetchLookupServerGroups(conn, writer);
            rows += fetchLookupServerScreens(conn, writer);
            rows += fetchLookupServerFields(conn, writer);

            // Closing here completes the file before the commit; the close in finally then runs a
            // second time on the same writer.
            writer.close();
            conn.commit();

            return outFileName;
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            // SQL failures map to SYSTEMTOOLS63004 and I/O failures to SYSTEMTOOLS63001.
            throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
        } catch (IOException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63001", e.getMessage()));
        } finally{
            if(conn != null) {
                try {
                    logger.finest("Releasing lock for all tables involved.");
                    LookupTableUtil.unlockLookupTable(conn, idList);
                    conn.commit();
                } catch (SQLException e) {}
            }

            if (writer != null) {
                try {
                    writer.close();

                    // rows is zero only when no company row was counted, so a file that received
                    // company rows is kept.
                    if (rows == 0) {
                        outFile.delete();
                    }
                } catch (IOException e) {}
            }

            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ign) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ign) {}
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {}
            }
        }
    }

    /** Handles null strings in result set.
     */
    private String handleNullString(ResultSet rs, String columnName) throws SQLException {
        // Wraps the value in single quotes and doubles any quote inside it, so it's becomes
        // 'it''s'. For SQL NULL it returns null, which StringBuilder.append writes as the text
        // null, an unquoted SQL NULL in the statement.
        String value = rs.getString(columnName);

        if (value != null) {
            return "'" + value.replace("'", "''") + "'";
        }

        return null;
    }

    /** Writes the lookup_groups rows as insert statements.
     */
    private int fetchLookupServerGroups(Connection conn, FileWriter writer) throws ToolException {
        // Uses the caller's connection and writer and closes neither; only its own statement and
        // result set are closed in finally.
        Statement stmt = null;
        ResultSet result = null;
        StringBuilder insert;
        String select;
        int rows = 0;

        try {
            stmt = conn.createStatement();
            select = "select companyid, groupid, title, displayorder, description from lookup_groups order by companyid";
            result = stmt.executeQuery(select);

            while (result.next()) {
                rows++;
                insert = new StringBuilder("INSERT INTO Lookup_Groups(CompanyID,GroupID,Title,DisplayOrder,Description) VALUES(");
                insert.append(handleNullString(result, "companyid")).append(", ");
                insert.append(handleNullString(result, "groupid")).append(", ");
                insert.append(handleNullString(result, "title")).append(", ");
                // A NULL display order becomes 0 here, as for companies.
                insert.append(result.getInt("displayorder")).append(", ");
                insert.append(handleNullString(result, "description")).append(")").append(";\n");

                writer.write(insert.toString());
            }

            if (rows > 0) {
                writer.flush();
            }
        } catch (SQLException e) {
            // On failure it rolls back the caller's transaction and throws ToolException, which
            // the export method does not catch, so the export's finally still unlocks and cleans
            // up.
            try {
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
        } catch (IOException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63001", e.getMessage()));
        } finally{
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ign) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ign) {}
            }
        }

        // The count lets the caller keep its running total of written rows.
        return rows;
    }

    /** Writes the lookup_screens rows as insert statements.
     */
    private int fetchLookupServerScreens(Connection conn, FileWriter writer) throws ToolException {
        // Follows the same pattern as the groups helper, for lookup_screens with its screen id and
        // table name columns.
        Statement stmt = null;
        ResultSet result = null;
        StringBuilder insert;
        String select;
        int rows = 0;

        try {
            stmt = conn.createStatement();
            // Rows are ordered by company id only, so rows within one company come in the order
            // the database returns them.
            select = "select companyid, groupid, screenid, title, tablename, displayorder, description from lookup_screens order by companyid";
            result = stmt.executeQuery(select);

            while (result.next()) {
                rows ++;
                insert = new StringBuilder("INSERT INTO Lookup_Screens(CompanyID,GroupID,ScreenID,Title,TableName,DisplayOrder,Description) VALUES(");
                insert.append(handleNullString(result, "companyid")).append(", ");
                insert.append(handleNullString(result, "groupid")).append(", ");
                insert.append(handleNullString(result, "screenid")).append(", ");
                insert.append(handleNullString(result, "title")).append(", ");
                insert.append(handleNullString(result, "tablename")).append(", ");
                insert.append(result.getInt("displayorder")).append(", ");
                insert.append(handleNullString(result, "description")).append(")").append(";\n");

                writer.write(insert.toString());
            }

            if (rows > 0) {
                writer.flush();
            }
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
        } catch (IOException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63001", e.getMessage()));
        } finally{
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ign) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ign) {}
            }
        }

        return rows;
    }

    /** Writes the lookup_fields rows as insert statements.
     */
    private int fetchLookupServerFields(Connection conn, FileWriter writer) throws ToolException {
        // Follows the same pattern again. Width, length and display order are written as numbers,
        // with NULL becoming 0, and every other column as a quoted string or null.
        Statement stmt = null;
        ResultSet result = null;
        StringBuilder insert;
        String select;
        int rows = 0;

        try {
            stmt = conn.createStatement();
            select = "select companyid, groupid, screenid, columnname, title, width, length, " +
                     "displayorder, description, type, typeattributes, changeability, obligatorytype " +
                     "from lookup_fields order by companyid";

            result = stmt.executeQuery(select);

            while (result.next()) {
                rows++;
                insert = new StringBuilder("INSERT INTO Lookup_Fields(CompanyID,GroupID,ScreenID,ColumnName,Title," +
                                           "Width,Length,DisplayOrder,Description,Type,TypeAttributes,Changeability,ObligatoryType) VALUES(");
                insert.append(handleNullString(result, "companyid")).append(", ");
                insert.append(handleNullString(result, "groupid")).append(", ");
                insert.append(handleNullString(result, "screenid")).append(", ");
                insert.append(handleNullString(result, "columnname")).append(", ");
                insert.append(handleNullString(result, "title")).append(", ");
                insert.append(result.getInt("width")).append(", ");
                insert.append(result.getInt("length")).append(", ");
                insert.append(result.getInt("displayorder")).append(", ");
                insert.append(handleNullString(result, "description")).append(", ");
                insert.append(handleNullString(result, "type")).append(", ");
                insert.append(handleNullString(result, "typeattributes")).append(", ");
                insert.append(handleNullString(result, "changeability")).append(", ");
                insert.append(handleNullString(result, "obligatorytype")).append(")").append(";\n");

                writer.write(insert.toString());
            }

            if (rows > 0) {
                writer.flush();
            }
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63004", e.getMessage()));
        } catch (IOException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {}

            logger.severe(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            throw new ToolException(new ELMessage("SYSTEMTOOLS63001", e.getMessage()));
        } finally{
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ign) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ign) {}
            }
        }

        return rows;
    }

    /** Sets the data source. */
    public void setDataSource(LookupDataSource dataSource) {
        // Needed after the boolean constructor, which leaves dataSource null; import and export
        // both call getConnection on it.
        this.dataSource = dataSource;
    }
}
