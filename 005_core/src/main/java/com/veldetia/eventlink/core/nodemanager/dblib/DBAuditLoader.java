/*
 * Writes audit data and event messages reported by nodes into the audit tables over a JDBC
 * connection supplied by the caller. saveData runs four passes in a fixed order: plain counters,
 * custom counters, input details, then output details. Each pass works row by row, using prepared
 * statements to either update an existing row or insert a new one. Custom counters are keyed by
 * the AuditID of an el_audit_counters row, so writing plain counters first lets that lookup find
 * rows created in the same call. A failing pass rolls back the connection and throws DBException,
 * which stops the remaining passes. saveData never commits; the caller calls commit afterwards and
 * close when finished.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBAuditCounters;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBCustomCounters;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBInputDetails;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBOutputDetails;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

/**
 * DBAuditLoader class provides methods for storing the relevant data from EventLink nodes into the database.
 */
public class DBAuditLoader {

    /**
     * Written into the Host column of every el_events row by saveMessages, so all messages stored
     * by one loader carry the same host.
     */
    private String host;
    /**
     * Shared by saveData, commit and close; the loader treats it as its own and closes it in
     * close().
     */
    private java.sql.Connection conn;

    public DBAuditLoader(String host, java.sql.Connection conn) {
        this.host = host;
        this.conn = conn;
    }

    /**
     * Makes the work of earlier saveData or saveMessages calls permanent; a failed commit is
     * wrapped in DBException with the same message code the save methods use.
     */
    public void commit() throws DBException {
        try {
            conn.commit();
        } catch (SQLException e) {
            ELMessage elm = new ELMessage("NODEMANAGER06004", e.toString());
            throw new DBException(elm, e);
        }
    }

    /**
     * Safe to call when no connection was given; a close failure is ignored, so callers cannot
     * tell whether the connection was released.
     */
    public void close() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ign) {
            }
        }
    }

    /**
     * The order matters. saveCustomCounters looks up AuditID from el_audit_counters rows, and
     * saveAuditCounters writes those rows first. If any step throws, the later steps are skipped
     * and the connection has already been rolled back.
     */
    public void saveData(List<DBAuditCounters> auditCounters, List<DBCustomCounters> customCounters,
            List<DBInputDetails> inputDetails, List<DBOutputDetails> outputDetails) throws DBException {
        saveAuditCounters(auditCounters, conn);
        saveCustomCounters(customCounters, conn);
        saveInputDetails(inputDetails, conn);
        saveOutputDetails(outputDetails, conn);
    }

    /**
     * Uses the connection passed as its argument, not the field, both to prepare the insert and to
     * roll back. The host column still comes from the field. Each event becomes exactly one new
     * row; duplicates are not detected here.
     */
    public void saveMessages(java.sql.Connection conn, List<DBEvent> messages) throws DBException {

        String insert;
        PreparedStatement pstmt = null;
        DBEvent event;

        try {
            insert = "insert into el_events (EventType, EventTimeGMT, EventTimeLocal, EventTimeSystem, EventTimeLocalTZ, EventTimeSystemTZ, Host, StreamID, NodeID, Key, Message)" +
                    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            pstmt = conn.prepareStatement(insert);
            // Executes one insert per event. An empty list prepares and closes the statement
            // without writing anything.
            for (int i = 0; i < messages.size(); i++) {
                event = messages.get(i);
                // Appending an empty string turns the event type into its text form, such as a
                // single character, for the string column.
                pstmt.setString(1, event.eventType + "");
                pstmt.setTimestamp(2, event.eventTime.getGMT());
                pstmt.setTimestamp(3, event.eventTime.getLocal());
                pstmt.setTimestamp(4, event.eventTime.getSystem());
                // The time zone offsets are stored as plain integers next to the three timestamps
                // taken from the same event time.
                pstmt.setInt(5, event.eventTime.getLocalTZ());
                pstmt.setInt(6, event.eventTime.getSystemTZ());
                pstmt.setString(7, host);
                pstmt.setLong(8, event.streamID);
                pstmt.setLong(9, event.nodeID);
                pstmt.setString(10, event.key);
                pstmt.setString(11, event.message);
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            // Rolls back everything on this connection that has not been committed, not only the
            // inserts from this call. A rollback failure is swallowed so that the original
            // SQLException is the one reported.
            try {
                conn.rollback();
            } catch (SQLException ign) {
            }
            ELMessage elm = new ELMessage("NODEMANAGER06004", e.toString());
            throw new DBException(elm, e);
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
     * Upserts one el_audit_input_details row per InputID. Byte counts are added to the stored
     * totals, and discard reasons are appended to the stored text.
     */
    private void saveInputDetails(List<DBInputDetails> inputDetails, java.sql.Connection conn)
            throws DBException {

        String update1, update2, insert;
        PreparedStatement pstmt1 = null, pstmt2 = null, pstmt3 = null;
        PreparedStatement pstmt;
        DBInputDetails details;
        String discardReason;

        try {
            // Used when timesSet is true. Besides adding bytes, it overwrites file name, schedule
            // and collection times with this report's values.
            update1 = "update el_audit_input_details set BytesIn = BytesIn + ?, "
                    + "BytesDiscarded = BytesDiscarded + ?, "
                    + "DiscardReason = DiscardReason || ?, FileName = ?, ScheduleID = ?, "
                    + "CollectionStart = ?, CollectionEnd = ? where InputID = ?";
            // Used when timesSet is false. It only adds byte counts and appends the discard
            // reason, leaving file name and times untouched.
            update2 = "update el_audit_input_details set BytesIn = BytesIn + ?, "
                    + "BytesDiscarded = BytesDiscarded + ?, "
                    + "DiscardReason = DiscardReason || ? where InputID = ?";
            insert = "insert into el_audit_input_details (InputID, ScheduleID, SourceID, CollectionStart, "
                    + "CollectionEnd, BytesIn, FileName, BytesDiscarded, DiscardReason) "
                    + "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            pstmt1 = conn.prepareStatement(update1);
            pstmt2 = conn.prepareStatement(update2);
            pstmt3 = conn.prepareStatement(insert);

            for (int i = 0; i < inputDetails.size(); i++) {
                details = inputDetails.get(i);
                // The chosen statement decides the parameter layout: eight placeholders for
                // update1 and four for update2, with InputID always last.
                pstmt = pstmt2;
                if (details.timesSet) pstmt = pstmt1;
                discardReason = details.discardReason;
                // A non-empty reason gets a leading separator before being appended by the ||
                // concatenation. For example, stored "late" plus new "bad" becomes "late;bad".
                // Null and empty reasons pass through unchanged.
                if (discardReason != null && !discardReason.equals(""))
                    discardReason = ";" + discardReason;
                pstmt.setLong(1, details.bytesIn);
                pstmt.setLong(2, details.bytesDiscarded);
                pstmt.setString(3, discardReason);
                // Only update1 has slots 4 to 8. For update2, InputID fills slot 4, which is its
                // where clause.
                if (details.timesSet) {
                    pstmt.setString(4, details.fileName);
                    pstmt.setString(5, details.scheduleID);
                    pstmt.setTimestamp(6, new Timestamp(details.start));
                    pstmt.setTimestamp(7, new Timestamp(details.end));
                    pstmt.setString(8, details.inputID);
                } else {
                    pstmt.setString(4, details.inputID);
                }
                // An update count of zero means no row exists yet for this InputID. The insert
                // below then creates it with this report's values as starting totals.
                if (pstmt.executeUpdate() == 0) {
                    pstmt3.setString(1, details.inputID);
                    pstmt3.setString(2, details.scheduleID);
                    pstmt3.setString(3, details.sourceID);
                    // The insert always stores start and end, even when timesSet is false and the
                    // update path would not have written them.
                    pstmt3.setTimestamp(4, new Timestamp(details.start));
                    pstmt3.setTimestamp(5, new Timestamp(details.end));
                    pstmt3.setLong(6, details.bytesIn);
                    pstmt3.setString(7, details.fileName);
                    pstmt3.setLong(8, details.bytesDiscarded);
                    // The insert stores the raw reason without the ';' prefix, so a new row's text
                    // does not start with a separator.
                    pstmt3.setString(9, details.discardReason);
                    pstmt3.executeUpdate();
                }
            }
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {
            }
            // Unlike the other save methods, this reports only the exception's message text,
            // without its class name.
            ELMessage elm = new ELMessage("NODEMANAGER06004", e.getMessage());
            throw new DBException(elm, e);
        } finally {
            // Each statement is closed separately, so a failure closing one does not stop the
            // others from being closed. The connection itself stays open.
            if (pstmt1 != null) {
                try {
                    pstmt1.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt2 != null) {
                try {
                    pstmt2.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt3 != null) {
                try {
                    pstmt3.close();
                } catch (SQLException ign) {
                }
            }
        }
    }

    /**
     * Works the same way as saveInputDetails, but for el_audit_output_details keyed by OutputID:
     * BytesOut is added to the total, with no discard fields.
     */
    private void saveOutputDetails(List<DBOutputDetails> outputDetails, java.sql.Connection conn)
            throws DBException {
        String update1, update2, insert;
        PreparedStatement pstmt1 = null, pstmt2 = null, pstmt3 = null;
        PreparedStatement pstmt;
        DBOutputDetails details;

        try {
            update1 = "update el_audit_output_details set BytesOut = BytesOut + ?, "
                    + "DestinationID = ?, FileName = ?, DistributionStart = ?, DistributionEnd = ? "
                    + "where OutputID = ?";
            // Without timesSet, only BytesOut is added. DestinationID, FileName and the
            // distribution times keep their stored values.
            update2 = "update el_audit_output_details set BytesOut = BytesOut + ? "
                    + "where OutputID = ?";
            insert = "insert into el_audit_output_details (OutputID, DestinationID, DistributionStart, "
                    + "DistributionEnd, BytesOut, FileName) values (?, ?, ?, ?, ?, ?)";
            pstmt1 = conn.prepareStatement(update1);
            pstmt2 = conn.prepareStatement(update2);
            pstmt3 = conn.prepareStatement(insert);

            for (int i = 0; i < outputDetails.size(); i++) {
                details = outputDetails.get(i);
                pstmt = pstmt2;
                if (details.timesSet) pstmt = pstmt1;
                pstmt.setLong(1, details.bytesOut);
                // update1 takes six parameters with OutputID last; update2 takes two, so OutputID
                // goes in slot 2.
                if (details.timesSet) {
                    pstmt.setString(2, details.destinationID);
                    pstmt.setString(3, details.fileName);
                    pstmt.setTimestamp(4, new Timestamp(details.start));
                    pstmt.setTimestamp(5, new Timestamp(details.end));
                    pstmt.setString(6, details.outputID);
                } else {
                    pstmt.setString(2, details.outputID);
                }
                // Zero rows updated means this OutputID is new. It is inserted with this report's
                // destination, times, bytes and file name.
                if (pstmt.executeUpdate() == 0) {
                    pstmt3.setString(1, details.outputID);
                    pstmt3.setString(2, details.destinationID);
                    pstmt3.setTimestamp(3, new Timestamp(details.start));
                    pstmt3.setTimestamp(4, new Timestamp(details.end));
                    pstmt3.setLong(5, details.bytesOut);
                    pstmt3.setString(6, details.fileName);
                    pstmt3.executeUpdate();
                }
            }
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {
            }
            ELMessage elm = new ELMessage("NODEMANAGER06004", e.getMessage());
            throw new DBException(elm, e);
        } finally {
            if (pstmt1 != null) {
                try {
                    pstmt1.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt2 != null) {
                try {
                    pstmt2.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt3 != null) {
                try {
                    pstmt3.close();
                } catch (SQLException ign) {
                }
            }
        }
    }

    /**
     * Tries an insert for each counter row first and switches to an additive update only when the
     * database reports a duplicate key. Any other SQL error aborts the whole list.
     */
    private void saveAuditCounters(List<DBAuditCounters> auditCounters, java.sql.Connection conn)
            throws DBException {

        String update, insert;
        PreparedStatement pstmt1 = null, pstmt2 = null;
        DBAuditCounters count;

        try {
            // The where clause matches the unique key without AuditSlotSystem. That column is
            // written only when the row is first inserted and never changed afterwards.
            update = "update el_audit_counters set RecordsIn = RecordsIn + ?, RecordsOut = RecordsOut + ?, "
                    + "Stored = Stored + ?, Retrieved = Retrieved + ?, "
                    + "ReducedInMerging = ReducedInMerging + ?, Duplicated = Duplicated + ?, "
                    + "ReprocessedIn = ReprocessedIn + ?, "
                    + "Created = Created + ?, Filtered = Filtered + ?, Rejected = Rejected + ? "
                    + "where NodeID = ? and InputID = ? and OutputID = ? and InputLink = ? "
                    + "and InRejectedStore = ? and "
                    + "OutputLink = ? and OutRejectedStore = ? and InRecordType = ? and "
                    + "OutRecordType = ? and AdditionalKey = ? and AuditSlotGMT = ?";
            insert = "insert into el_audit_counters (NodeID, InputID, OutputID, InputLink, "
                    + "InRejectedStore, OutputLink, OutRejectedStore, "
                    + "InRecordType, OutRecordType, AdditionalKey, AuditSlotGMT, AuditSlotSystem, RecordsIn, "
                    + "RecordsOut, Stored, Retrieved, ReducedInMerging, Duplicated, ReprocessedIn, Created, Filtered, Rejected) "
                    + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Both statements are prepared once and reused for every row. Each row overwrites all
            // of their parameters before executing.
            pstmt1 = conn.prepareStatement(insert);
            pstmt2 = conn.prepareStatement(update);
            for (int i = 0; i < auditCounters.size(); i++) {
                count = auditCounters.get(i);
                // This inner try covers only one row. A duplicate key on that row is absorbed by
                // the update, and the loop moves on to the next row.
                try {
                    pstmt1.setLong(1, count.nodeID);
                    pstmt1.setString(2, count.inputID);
                    pstmt1.setString(3, count.outputID);
                    pstmt1.setString(4, count.inputLink);
                    pstmt1.setString(5, count.inRejectedStore);
                    pstmt1.setString(6, count.outputLink);
                    pstmt1.setString(7, count.outRejectedStore);
                    pstmt1.setString(8, count.inputRecordType);
                    pstmt1.setString(9, count.outputRecordType);
                    pstmt1.setString(10, count.additionalKey);
                    pstmt1.setTimestamp(11, count.auditSlot.getGMT());
                    pstmt1.setTimestamp(12, count.auditSlot.getSystem());
                    pstmt1.setLong(13, count.in);
                    pstmt1.setLong(14, count.out);
                    pstmt1.setLong(15, count.stored);
                    pstmt1.setLong(16, count.retrieved);
                    pstmt1.setLong(17, count.reduced);
                    pstmt1.setLong(18, count.duplicated);
                    pstmt1.setLong(19, count.reprocessedIn);
                    pstmt1.setLong(20, count.created);
                    pstmt1.setLong(21, count.filtered);
                    pstmt1.setLong(22, count.rejected);
                    pstmt1.executeUpdate();
                } catch (SQLException e) {
                    // Duplicate key: the row already exists, so add to its counters instead
                    // (PostgreSQL gives no vendor code, only the SQL state 23505)
                    switch ("23505".equals(e.getSQLState()) ? -803 : e.getErrorCode()) {
                        // Vendor codes 1 and -803 are handled the same way as the SQL state mapped
                        // to -803 above. All three lead to the additive update.
                        case 1:
                        case -803:
                            // Each counter is added to its stored value. For example, a stored
                            // RecordsIn of 100 plus count.in of 20 becomes 120.
                            pstmt2.setLong(1, count.in);
                            pstmt2.setLong(2, count.out);
                            pstmt2.setLong(3, count.stored);
                            pstmt2.setLong(4, count.retrieved);
                            pstmt2.setLong(5, count.reduced);
                            pstmt2.setLong(6, count.duplicated);
                            pstmt2.setLong(7, count.reprocessedIn);
                            pstmt2.setLong(8, count.created);
                            pstmt2.setLong(9, count.filtered);
                            pstmt2.setLong(10, count.rejected);
                            pstmt2.setLong(11, count.nodeID);
                            pstmt2.setString(12, count.inputID);
                            pstmt2.setString(13, count.outputID);
                            pstmt2.setString(14, count.inputLink);
                            pstmt2.setString(15, count.inRejectedStore);
                            pstmt2.setString(16, count.outputLink);
                            pstmt2.setString(17, count.outRejectedStore);
                            pstmt2.setString(18, count.inputRecordType);
                            pstmt2.setString(19, count.outputRecordType);
                            pstmt2.setString(20, count.additionalKey);
                            pstmt2.setTimestamp(21, count.auditSlot.getGMT());
                            pstmt2.executeUpdate();
                            break;
                        default:
                            // Rethrowing sends any other error to the outer catch. That catch
                            // rolls back and wraps the error, so the rows after the failing one
                            // are not processed.
                            throw e;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (SQLException ign) {
            }
            ELMessage elm = new ELMessage("NODEMANAGER06004", e.toString());
            throw new DBException(elm, e);
        } finally {
            if (pstmt1 != null) {
                try {
                    pstmt1.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt2 != null) {
                try {
                    pstmt2.close();
                } catch (SQLException ign) {
                }
            }
        }
    }

    /**
     * Gives each custom counter an AuditID from the matching el_audit_counters row, creating that
     * row if needed, then upserts the counter under that AuditID and its AuditKey.
     */
    private void saveCustomCounters(List<DBCustomCounters> customCounters,
            java.sql.Connection conn) throws DBException {
        String select1, select2, update1, update2, insert1, insert2;
        PreparedStatement pstmt1 = null, pstmt2 = null, pstmt3 = null, pstmt4 = null, pstmt5 = null;
        PreparedStatement tmpStmt;
        Statement stmt = null;
        DBCustomCounters count;
        ResultSet result;
        long auditID;

        try {
            select1 = "select AuditID from el_audit_counters where NodeID = ? and InputID = ? "
                    + "and OutputID = ? and InputLink = ? and InRejectedStore = ? and OutputLink = ? and OutRejectedStore = ? "
                    + "and InRecordType = ? and OutRecordType = ? and AdditionalKey = ? and AuditSlotGMT = ?";
            select2 = null;
            // The next AuditID comes from the EL_AuditID_SEQ sequence. The query syntax depends on
            // the static DB.dbVendor setting: the dual form for Oracle, nextval() otherwise.
            if(DB.dbVendor == DB.ORACLE) {
            	select2 = "select EL_AuditID_SEQ.nextval from dual";
            } else {
            	select2 = "select nextval('EL_AuditID_SEQ')";
            }
            // update1 adds the new value to the stored one; update2 replaces it. Both overwrite
            // ReferenceTime.
            update1 = "update el_audit_custom_counters set Value = Value + ?, ReferenceTime = ? where AuditID = ? and AuditKey = ?";
            update2 = "update el_audit_custom_counters set Value = ?, ReferenceTime = ? where AuditID = ? and AuditKey = ?";
            insert1 = "insert into el_audit_custom_counters (AuditID, AuditKey, CounterType, Value, ReferenceTime) values (?, ?, ?, ?, ?)";
            // Creates a key-only el_audit_counters row with an explicit AuditID. Its counter
            // columns are not set here.
            insert2 = "insert into el_audit_counters (AuditID, NodeID, InputID, OutputID, InputLink, InRejectedStore, OutputLink, OutRejectedStore, InRecordType, OutRecordType, AdditionalKey, AuditSlotGMT, AuditSlotSystem)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            stmt = conn.createStatement();
            pstmt1 = conn.prepareStatement(select1);
            pstmt2 = conn.prepareStatement(update1);
            pstmt3 = conn.prepareStatement(update2);
            pstmt4 = conn.prepareStatement(insert1);
            pstmt5 = conn.prepareStatement(insert2);

            for (int i = 0; i < customCounters.size(); i++) {
                // Zero marks "no AuditID yet". It is reset for every item so the previous item's
                // ID is never reused.
                auditID = 0;
                count = customCounters.get(i);
                pstmt1.setLong(1, count.nodeID);
                pstmt1.setString(2, count.inputID);
                pstmt1.setString(3, count.outputID);
                pstmt1.setString(4, count.inputLink);
                pstmt1.setString(5, count.inRejectedStore);
                pstmt1.setString(6, count.outputLink);
                pstmt1.setString(7, count.outRejectedStore);
                pstmt1.setString(8, count.inputRecordType);
                pstmt1.setString(9, count.outputRecordType);
                pstmt1.setString(10, count.additionalKey);
                pstmt1.setTimestamp(11, count.auditSlot.getGMT());
                // The lookup uses the same key columns as the audit counter update, matching on
                // the GMT slot only.
                result = pstmt1.executeQuery();
                if (result.next())
                    auditID = result.getLong(1);
                result.close();

                // No matching audit row exists, so a new ID is drawn from the sequence and a row
                // with this key is inserted. Later items with the same key then find that row in
                // the lookup above.
                if (auditID == 0) {
                    result = stmt.executeQuery(select2);
                    if (result.next())
                        auditID = result.getLong(1);
                    result.close();

                    pstmt5.setLong(1, auditID);
                    pstmt5.setLong(2, count.nodeID);
                    pstmt5.setString(3, count.inputID);
                    pstmt5.setString(4, count.outputID);
                    pstmt5.setString(5, count.inputLink);
                    pstmt5.setString(6, count.inRejectedStore);
                    pstmt5.setString(7, count.outputLink);
                    pstmt5.setString(8, count.outRejectedStore);
                    pstmt5.setString(9, count.inputRecordType);
                    pstmt5.setString(10, count.outputRecordType);
                    pstmt5.setString(11, count.additionalKey);
                    pstmt5.setTimestamp(12, count.auditSlot.getGMT());
                    // AuditSlotSystem is set only here, when the row is created.
                    pstmt5.setTimestamp(13, count.auditSlot.getSystem());
                    pstmt5.executeUpdate();
                }

                // The insert is tried first. A duplicate AuditID and AuditKey pair falls through
                // to one of the two updates below.
                try {
                    pstmt4.setLong(1, auditID);
                    pstmt4.setString(2, count.auditKey);
                    // counterType is a character. The empty-string append stores it as
                    // one-character text, and the same character is compared with '0' below.
                    pstmt4.setString(3, count.counterType + "");
                    pstmt4.setLong(4, count.value);
                    pstmt4.setLong(5, count.referenceTime);
                    pstmt4.executeUpdate();
                } catch (SQLException e) {
                    // Duplicate key: counter type '0' adds to the stored value, others overwrite it
                    switch ("23505".equals(e.getSQLState()) ? -803 : e.getErrorCode()) {
                        case 1:
                        case -803:
                            tmpStmt = pstmt2;
                            // For example, with a stored value of 10 and a new value of 5, type
                            // '0' gives 15 and any other type gives 5.
                            if (count.counterType != '0') tmpStmt = pstmt3;
                            tmpStmt.setLong(1, count.value);
                            tmpStmt.setLong(2, count.referenceTime);
                            tmpStmt.setLong(3, auditID);
                            tmpStmt.setString(4, count.auditKey);
                            tmpStmt.executeUpdate();
                            break;
                        default:
                            // Any other SQL error leaves the loop and goes to the outer catch,
                            // which rolls back the connection and throws DBException.
                            throw e;
                    }
                }
            }
        } catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException ign) {
            }
            ELMessage elm = new ELMessage("NODEMANAGER06004", e.toString());
            throw new DBException(elm, e);
        } finally {
            // The plain statement used for the sequence query is closed along with the five
            // prepared statements, each inside its own try.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ign) {
                }
            }

            if (pstmt1 != null) {
                try {
                    pstmt1.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt2 != null) {
                try {
                    pstmt2.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt3 != null) {
                try {
                    pstmt3.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt4 != null) {
                try {
                    pstmt4.close();
                } catch (SQLException ign) {
                }
            }
            if (pstmt5 != null) {
                try {
                    pstmt5.close();
                } catch (SQLException ign) {
                }
            }
        }
    }
}
