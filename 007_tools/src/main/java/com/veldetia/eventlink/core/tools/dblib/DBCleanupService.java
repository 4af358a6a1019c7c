package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.core.tools.misc.Settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes the old audit entries (the tables the Node Manager's DBAuditLoader writes) older than
 * the given days, writing them first as SQL inserts, or as a loader control file with the data
 * inline, into the backup file when one is given.
 */
public class DBCleanupService {

    /**
     * The old audit tables, each with the condition that selects its rows older than the time
     * parameter; custom counters go with their counters, so they come first.
     */
    private static final String[][] TABLES = {
        { "el_audit_custom_counters", "auditid in (select auditid from el_audit_counters where auditslotsystem < ?)" },
        { "el_audit_counters", "auditslotsystem < ?" },
        { "el_audit_input_details", "collectionend < ?" },
        { "el_audit_output_details", "distributionend < ?" } };

    /**
     * @return the number of deleted rows
     */
    public int cleanAudit(int days, File backupFile, boolean ctlFile) throws DBException {
        // The long factor keeps this from overflowing int, e.g. 30 days is 2592000000 ms. Zero
        // days cuts off at now; negative days put the cutoff in the future.
        Timestamp olderThan = new Timestamp(System.currentTimeMillis() - days * 86400000L);
        Connection conn = null;
        try {
            // its own connection, as the other cleanups take it, so that it works in both modes
            String config = Settings.getEventlinkHome() + "/internal/manager/config/";
            File keyFile = new File(config, "eventlink.txt");
            // The key file path is passed only when the file exists, otherwise null.
            conn = new DbConnection(config + "nodemanager.properties", keyFile.exists() ? keyFile.getPath() : null)
                    .getConnection();
            // Backup and delete commit together; nothing is deleted unless commit is reached.
            conn.setAutoCommit(false);
            if (backupFile != null) {
                int stored;
                try (Writer out = new FileWriter(backupFile)) {
                    stored = backupRows(conn, TABLES, olderThan, out, ctlFile);
                }
                // no file when there was nothing to back up
                if (stored == 0) {
                    // The return value of delete is ignored; an undeleted empty file stays.
                    backupFile.delete();
                }
            }
            // The count sums all four tables, custom counters included.
            int rows = deleteRows(conn, TABLES, olderThan);
            conn.commit();
            return rows;
        } catch (CleanupException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
        } catch (SQLException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
        } catch (IOException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
        } finally {
            // A failure on close is ignored so it cannot replace the result or the exception
            // already thrown.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {
                }
            }
        }
    }

    /**
     * Deletes the rows of each table that its condition selects with the given time.
     *
     * @return the number of deleted rows
     */
    public static int deleteRows(Connection conn, String[][] tables, Timestamp olderThan) throws SQLException {
        int rows = 0;
        for (String[] table : tables) {
            // Only parameter 1 is set, so each condition must hold exactly one ?. Custom counters
            // come first because their condition reads el_audit_counters.
            try (PreparedStatement delete = conn.prepareStatement("delete from " + table[0] + " where " + table[1])) {
                delete.setTimestamp(1, olderThan);
                rows += delete.executeUpdate();
            }
        }
        return rows;
    }

    /**
     * Writes the rows of each table that its condition selects with the given time: as SQL
     * inserts, or as a loader control file whose data lines start with the table's record type
     * (its place in the list and a comma).
     *
     * @return the number of written rows
     */
    public static int backupRows(Connection conn, String[][] tables, Timestamp olderThan, Writer out, boolean ctlFile)
            throws SQLException, IOException {
        // All selects run before anything is written, because the control file lists every table's
        // clause before the data.
        List<ResultSet> selected = new ArrayList<ResultSet>();
        for (String[] table : tables) {
            PreparedStatement select = conn.prepareStatement("select * from " + table[0] + " where " + table[1]);
            select.setTimestamp(1, olderThan);
            selected.add(select.executeQuery());
        }
        if (ctlFile) {
            out.write("LOAD DATA\nINFILE *\nAPPEND\n");
            for (int i = 0; i < tables.length; i++) {
                // The record type is the 1-based place plus a comma, e.g. "1," for the first table
                // and "10," for a tenth.
                writeControlClause(selected.get(i).getMetaData(), tables[i][0], (i + 1) + ",", out);
            }
            out.write("BEGINDATA\n");
        }
        int rows = 0;
        for (int i = 0; i < tables.length; i++) {
            // The data lines carry the same record type as that table's clause.
            rows += writeRows(selected.get(i), tables[i][0], ctlFile ? (i + 1) + "," : null, out);
            selected.get(i).getStatement().close();
        }
        return rows;
    }

    /**
     * The loader clause that puts the data lines of the record type into the table.
     */
    private static void writeControlClause(ResultSetMetaData meta, String table, String recordType, Writer out)
            throws SQLException, IOException {
        // The WHEN width is the record type length, e.g. (1:2) = '1,' and (1:3) for "10,".
        out.write("INTO TABLE " + table + "\nWHEN (1:" + recordType.length() + ") = '" + recordType + "'\n"
                + "FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"' TRAILING NULLCOLS\n(recordtype FILLER POSITION(1)");
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            out.write(", " + meta.getColumnName(i)
                    + (meta.getColumnType(i) == Types.TIMESTAMP ? " TIMESTAMP \"YYYY-MM-DD HH24:MI:SS.FF\"" : ""));
        }
        out.write(")\n");
    }

    /**
     * Writes each row as an SQL insert into the table or, given its record type, as a data line of
     * comma separated values.
     */
    private static int writeRows(ResultSet rows, String table, String recordType, Writer out) throws SQLException, IOException {
        ResultSetMetaData meta = rows.getMetaData();
        // SQL inserts quote with ', data lines with ". A quote inside a value is doubled, e.g.
        // it's becomes 'it''s'.
        String quote = recordType == null ? "'" : "\"";
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columns.append(i > 1 ? ", " : "").append(meta.getColumnName(i));
        }
        int count = 0;
        for (; rows.next(); count++) {
            StringBuilder values = new StringBuilder();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = rows.getObject(i);
                // Data lines put no comma before the first value, because the record type already
                // ends in one.
                values.append(i > 1 ? "," : "");
                // Numbers are written unquoted.
                if (value instanceof Number) {
                    values.append(value);
                } else if (value != null) {
                    values.append(quote).append(value.toString().replace(quote, quote + quote)).append(quote);
                } else if (recordType == null) {
                    values.append("null");
                }
            }
            out.write(recordType == null ? "insert into " + table + " (" + columns + ") values (" + values + ");\n"
                    : recordType + values + "\n");
        }
        return count;
    }
}
