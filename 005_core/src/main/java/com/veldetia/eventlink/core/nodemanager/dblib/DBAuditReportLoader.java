/*
 * Writes batches of audit report data into the el_reporting tables over one caller-supplied JDBC
 * connection. saveData runs four steps in order: counters, input details, input-output mappings,
 * then output details. Each step prepares its statements once. For each item it runs an update
 * that adds to the stored totals, and inserts a new row when the update matched none. When
 * partitioned tables are on, inserts also write a RefDate, taken from the leading number of the
 * input ID or, for output rows, from the distribution end or the mapping row. Any SQLException
 * rolls back the connection and is rethrown as a DBException; no commit is issued here.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBInOutMapping;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportCounters;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportDiscarded;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportInputDetails;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportOutputDetails;
import com.google.common.util.concurrent.Striped;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.logging.Logger;

public class DBAuditReportLoader {

  /**
   * Connection that saveData passes to all four steps; the save methods take their own connection
   * argument, and saveData fills it with this one.
   */
  protected Connection conn;
  private Logger logger = Logger.getLogger(getClass().getName());
  /**
   * Selects the SQL forms that carry a RefDate column, and turns on per-output-ID locking in
   * saveOutputDetails.
   */
  protected boolean usePartitionedDBTables;

  /**
   * Object for holding lock specific Output ID -based tasks
   */
  private Striped<Lock> striped;

  /**
   * Non-partitioned mode with no lock stripes, a combination that passes the check in saveData.
   */
  public DBAuditReportLoader(Connection conn) {
    this(conn, false, null);
  }

  public DBAuditReportLoader(Connection conn, boolean usePartionedDBTables, Striped<Lock> striped) {
    this.conn = conn;
    this.usePartitionedDBTables = usePartionedDBTables;
    this.striped = striped;
  }

  /**
   * The output step runs after the mapping step because, for partitioned output rows without
   * times, it reads the RefDate back from el_reporting_inout_mapping. A failure in any step stops
   * the later ones.
   */
  public void saveData(List<DBReportCounters> auditCounters, Map<String, DBReportInputDetails> inputDetails, Map<String, DBReportOutputDetails> outputDetails, Map<String, DBInOutMapping> inOutMapping) throws DBException {

    // saveOutputDetails calls striped.get in partitioned mode, so a missing lock set is rejected
    // here, before anything is written.
    if (usePartitionedDBTables && striped == null) {
      throw new DBException(new ELMessage("NODEMANAGER06004", "partitioned tables are in use, striped lock must be taken into use."));
    }

    saveAuditCounters(auditCounters, conn);
    saveInputDetails(inputDetails, conn);
    saveInOutMapping(inOutMapping, conn);
    saveOutputDetails(outputDetails, conn);

  }

  /**
   * Adds each input's byte and record counts to its row, and creates the row if the update matched
   * none. It then appends one el_reporting_discarded row per discard entry. With timesSet the
   * update also overwrites file name, collection window, stream and source; without it, only the
   * two counters grow.
   */
  protected void saveInputDetails(Map<String, DBReportInputDetails> inputDetails, Connection conn) throws DBException {

    PreparedStatement pstmt1 = null;
    PreparedStatement pstmt2 = null;
    PreparedStatement pstmt3 = null;
    PreparedStatement pstmt4 = null;

    try {
      final String updateWithTimes =
              "update el_reporting_input_details set " +
                      "BytesIn = BytesIn + ?, " +
                      "StreamRecordsIn = StreamRecordsIn + ?, " +
                      "FileName = ?, " +
                      "CollectionStart = ?, " +
                      "CollectionEnd = ?, " +
                      "streamID = ?, " +
                      "SourceID = ? " +
                      "where InputID = ?";

      final String updateWithoutTimes =
              "update el_reporting_input_details set " +
                      "BytesIn = BytesIn + ?, " +
                      "StreamRecordsIn = StreamRecordsIn + ? " +
                      "where InputID = ?";

      final String insert;
      final String insertDiscards;

      // The partitioned forms carry one extra placeholder for RefDate, the 9th in the insert and
      // the 4th in the discard insert.
      if (usePartitionedDBTables) {

        insert =
                "insert into el_reporting_input_details " +
                        "(InputID, SourceID, CollectionStart, CollectionEnd, BytesIn, StreamRecordsIn, FileName, StreamID, " +
                        "RefDate) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        insertDiscards = "insert into el_reporting_discarded " +
                "(InputID, DiscardReason, DiscardBytes, RefDate) " +
                "values (?, ?, ?, ?)";

      } else {

        insert =
                "insert into el_reporting_input_details " +
                        "(InputID, SourceID, CollectionStart, CollectionEnd, BytesIn, StreamRecordsIn, FileName, StreamID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?)";
        insertDiscards = "insert into el_reporting_discarded " +
                "(InputID, DiscardReason, DiscardBytes) " +
                "values (?, ?, ?)";
      }

      // Prepared once and rebound for every entry, so each set call below replaces the previous
      // entry's value at that position.
      pstmt1 = conn.prepareStatement(updateWithTimes);
      pstmt2 = conn.prepareStatement(updateWithoutTimes);
      pstmt3 = conn.prepareStatement(insert);
      pstmt4 = conn.prepareStatement(insertDiscards);

      for (DBReportInputDetails details : inputDetails.values()) {

        logger.finest("Updating input details for inputID: '" + details.inputID + "'");

        Timestamp refDate = null;

        // Starts with the counters-only update; timesSet switches to the full update, whose
        // parameters from position 3 on differ.
        PreparedStatement pstmt = pstmt2;

        if (details.timesSet) {
          pstmt = pstmt1;
        }

        pstmt.setLong(1, details.bytesIn);
        pstmt.setLong(2, details.recordsIn);

        // Parameter positions follow the chosen SQL: InputID is the 8th marker in the full update
        // but the 3rd in the counters-only one.
        if (details.timesSet) {
          pstmt.setString(3, details.fileName);
          pstmt.setTimestamp(4, new Timestamp(details.start));
          pstmt.setTimestamp(5, new Timestamp(details.end));
          pstmt.setLong(6, details.streamID);
          pstmt.setString(7, details.sourceID);
          pstmt.setString(8, details.inputID);
        } else {
          pstmt.setString(3, details.inputID);
        }

        if (usePartitionedDBTables) {
          // The part of the input ID before the first 'x' is read as epoch seconds. For example,
          // '120x7' gives 120 * 1000 = 120000 ms. A non-numeric leading part throws
          // NumberFormatException, which is not an SQLException, so it passes the handler below
          // without a rollback.
          refDate = extractTimestampFromID(details.inputID);
        }
        // Zero rows updated means the input is new. The insert then writes every field, and binds
        // start and end even when timesSet is false.
        if (pstmt.executeUpdate() == 0) {

          logger.finest("Inserting input details for inputID: '" + details.inputID + "'");

          pstmt3.setString(1, details.inputID);
          pstmt3.setString(2, details.sourceID);
          pstmt3.setTimestamp(3, new Timestamp(details.start));
          pstmt3.setTimestamp(4, new Timestamp(details.end));
          pstmt3.setLong(5, details.bytesIn);
          pstmt3.setLong(6, details.recordsIn);
          pstmt3.setString(7, details.fileName);
          pstmt3.setLong(8, details.streamID);

          if (usePartitionedDBTables) {
            pstmt3.setTimestamp(9, refDate);
          }

          pstmt3.executeUpdate();

        }

        // discarded audit start here
        List<DBReportDiscarded> discarded = details.discarded;

        if (discarded != null) {
          for (int i = 0; i < discarded.size(); i++) {
            DBReportDiscarded discard = discarded.get(i);

            pstmt4.setString(1, details.inputID);
            // A null reason stays null, and a longer reason is cut to its first 2000 characters.
            // For example, a 2500-character reason keeps characters 0 to 1999.
            pstmt4.setString(2, (discard.discardReason == null) ? null : (discard.discardReason.length() > 2000) ? discard.discardReason.substring(0, 2000) : discard.discardReason);
            pstmt4.setLong(3, discard.bytesDiscarded);
            if (usePartitionedDBTables) {
              pstmt4.setTimestamp(4, refDate);
            }
            pstmt4.executeUpdate();
          }
        }
        // discarded audit end here

      }

    } catch (SQLException e) {
      e.printStackTrace();
      try {
        // A failed rollback is ignored, so the original SQL error is the one reported.
        conn.rollback();
      } catch (SQLException ign) {
      }
      throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
    } finally {
      // Each statement is closed in its own try, so one failed close does not stop the others from
      // closing.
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
    }
  }

  /**
   * Follows the same update-then-insert pattern as the inputs, keyed by OutputID. In partitioned
   * mode each output's update and possible insert run under a lock chosen by output ID. Callers
   * sharing the Striped instance therefore do not run this sequence for one output ID at the same
   * time.
   */
  private void saveOutputDetails(Map<String, DBReportOutputDetails> outputDetails, Connection conn) throws DBException {

    PreparedStatement pstmt1 = null;
    PreparedStatement pstmt2 = null;
    PreparedStatement pstmt3 = null;
    PreparedStatement pstmt0 = null;

    // Declared outside the loop so the error handler can log which output was being saved when the
    // failure occurred.
    DBReportOutputDetails details = null;
    ResultSet mappedInputRs = null;
    try {

      final String updateWithTimes =
              "update el_reporting_output_details set " +
                      "BytesOut = BytesOut + ?, " +
                      "StreamRecordsOut = StreamRecordsOut + ?, " +
                      "DestinationID = ?, " +
                      "DistributionStart = ?, " +
                      "DistributionEnd = ?, " +
                      "FileName = ?, " +
                      "StreamID = ? " +
                      "where OutputID = ?";

      final String updateWithoutTimes =
              "update el_reporting_output_details set " +
                      "BytesOut = BytesOut + ?, " +
                      "StreamRecordsOut = StreamRecordsOut + ? " +
                      "where OutputID = ?";

      final String findInputDate =
              "select refdate from el_reporting_inout_mapping " +
                      "where outputid = ?";

      final String insert;
      // The RefDate lookup statement is needed, and prepared, only in partitioned mode.
      if (usePartitionedDBTables) {
        insert =
                "insert into el_reporting_output_details " +
                        "(OutputID, DestinationID, DistributionStart, DistributionEnd, BytesOut, " +
                        "StreamRecordsOut, FileName, StreamID, RefDate) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pstmt0 = conn.prepareStatement(findInputDate);
      } else {
        insert =
                "insert into el_reporting_output_details " +
                        "(OutputID, DestinationID, DistributionStart, DistributionEnd, BytesOut, " +
                        "StreamRecordsOut, FileName, StreamID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?)";
      }

      pstmt1 = conn.prepareStatement(updateWithTimes);
      pstmt2 = conn.prepareStatement(updateWithoutTimes);
      pstmt3 = conn.prepareStatement(insert);

      Iterator<DBReportOutputDetails> iter = outputDetails.values().iterator();

      while (iter.hasNext()) {

        details = iter.next();

        logger.finest("Updating output details for outputID: '" + details.outputID + "'");

        PreparedStatement pstmt = pstmt2;

        if (details.timesSet) {
          pstmt = pstmt1;
        }

        pstmt.setLong(1, details.bytesOut);
        pstmt.setLong(2, details.recordsOut);

        if (details.timesSet) {
          pstmt.setString(3, details.destinationID);
          pstmt.setTimestamp(4, new Timestamp(details.start));
          pstmt.setTimestamp(5, new Timestamp(details.end));
          pstmt.setString(6, details.fileName);
          pstmt.setLong(7, details.streamID);
          pstmt.setString(8, details.outputID);
        } else {
          pstmt.setString(3, details.outputID);
        }

        Lock l = null;
        try {

          if (usePartitionedDBTables) {
            // Striped returns the same lock for equal keys, so all entries with this output ID
            // contend on one lock; distinct IDs may also share a stripe.
            l = striped.get(details.outputID);
            logger.finest("Acquiring striped lock for Output ID: " + details.outputID);
            l.lock();
            logger.finest("Lock acquired.");
          }

          if (pstmt.executeUpdate() == 0) {
            pstmt3.setString(1, details.outputID);
            pstmt3.setString(2, details.destinationID);
            pstmt3.setTimestamp(3, new Timestamp(details.start));
            pstmt3.setTimestamp(4, new Timestamp(details.end));
            pstmt3.setLong(5, details.bytesOut);
            pstmt3.setLong(6, details.recordsOut);
            pstmt3.setString(7, details.fileName);
            pstmt3.setLong(8, details.streamID);
            if (usePartitionedDBTables) {
              // With times set, the distribution end becomes the RefDate. Without them, the
              // RefDate stored on this output's mapping row is reused, which saveData writes in
              // the step before.
              if (details.timesSet) {
                pstmt3.setTimestamp(9, new Timestamp(details.end));
              } else {
                Timestamp inputRefDate = null;
                pstmt0.setString(1, details.outputID);
                mappedInputRs = pstmt0.executeQuery();
                // Only the first row is read if the output maps to several inputs.
                if (mappedInputRs.next()) {
                  inputRefDate = mappedInputRs.getTimestamp(1);
                }
                if (inputRefDate != null) {
                  pstmt3.setTimestamp(9, inputRefDate);
                } else {
                  // Only a warning is logged here; the insert below still runs.
                  logger.warning("Unable to determine reference date for output data.");
                }
              }
            }
            pstmt3.executeUpdate();
          }

        } finally {
          // Unlocking in finally means an SQL error cannot leave the stripe held.
          if (l != null) {
            logger.finest("Unlocking striped lock for output ID: " + details.outputID);
            l.unlock();
          }
        }

      }

    } catch (SQLException e) {
      e.printStackTrace();
      // details is null only if the failure came before the first entry was taken.
      if (details != null) {
        logger.warning("Failed to save audit data for outputID '" + details.outputID + "' filename '" + details.fileName + "' destinationID '" + details.destinationID + "'");
      }
      try {
        conn.rollback();
      } catch (SQLException ign) {
      }
      throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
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

      if (pstmt0 != null) {
        try {
          pstmt0.close();
        } catch (SQLException ign) {
        }
      }
      if (mappedInputRs != null) {
        try {
          mappedInputRs.close();
        } catch (SQLException ign) {
        }
      }
    }
  }

  /**
   * Rows are keyed by node, OutRejectedStore and audit slot. Each of the ten counters is added to
   * the stored value: a stored RecordsIn of 10 plus count.in of 5 gives 15. StreamID is written
   * only when the row is created, and later updates leave it unchanged.
   */
  private void saveAuditCounters(List<DBReportCounters> auditCounters, Connection conn) throws DBException {

    PreparedStatement pstmt1 = null;
    PreparedStatement pstmt2 = null;

    try {

      String update =
              "update el_reporting_counters set " +
                      "RecordsIn = RecordsIn + ?, " +
                      "RecordsOut = RecordsOut + ?, " +
                      "Filtered = Filtered + ?, " +
                      "Rejected = Rejected + ?, " +
                      "ReprocessedIn = ReprocessedIn + ?, " +
                      "Created = Created + ?, " +
                      "Duplicated = Duplicated + ?, " +
                      "Stored = Stored + ?, " +
                      "Retrieved = Retrieved + ?, " +
                      "ReducedInMerging = ReducedInMerging + ? " +
                      "where NodeID = ? and OutRejectedStore = ? and AuditSlotSystem = ?";

      String insert =
              "insert into el_reporting_counters " +
                      "(NodeID, OutRejectedStore, AuditSlotSystem, RecordsIn, RecordsOut, Filtered, Rejected, " +
                      "ReprocessedIn, Created, Duplicated, Stored, Retrieved, ReducedInMerging, StreamID) " +
                      "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

      pstmt1 = conn.prepareStatement(insert);
      pstmt2 = conn.prepareStatement(update);

      for (DBReportCounters count : auditCounters) {

        pstmt2.setLong(1, count.in);
        pstmt2.setLong(2, count.out);
        pstmt2.setLong(3, count.filtered);
        pstmt2.setLong(4, count.rejected);
        pstmt2.setLong(5, count.reprocessedIn);
        pstmt2.setLong(6, count.created);
        pstmt2.setLong(7, count.duplicated);
        pstmt2.setLong(8, count.stored);
        pstmt2.setLong(9, count.retrieved);
        pstmt2.setLong(10, count.reduced);
        pstmt2.setLong(11, count.nodeID);
        pstmt2.setString(12, count.outRejectedStore);
        // The audit slot is rebuilt as a Timestamp from its millisecond value so it binds as a SQL
        // timestamp; the insert below binds the same value, so a new row matches the next update's
        // key.
        pstmt2.setTimestamp(13, new Timestamp(count.auditSlot.getTime()));

        // No matching row, so one is inserted with these counts as its starting totals.
        if (pstmt2.executeUpdate() == 0) {

          pstmt1.setLong(1, count.nodeID);
          pstmt1.setString(2, count.outRejectedStore);
          pstmt1.setTimestamp(3, new Timestamp(count.auditSlot.getTime()));
          pstmt1.setLong(4, count.in);
          pstmt1.setLong(5, count.out);
          pstmt1.setLong(6, count.filtered);
          pstmt1.setLong(7, count.rejected);
          pstmt1.setLong(8, count.reprocessedIn);
          pstmt1.setLong(9, count.created);
          pstmt1.setLong(10, count.duplicated);
          pstmt1.setLong(11, count.stored);
          pstmt1.setLong(12, count.retrieved);
          pstmt1.setLong(13, count.reduced);
          pstmt1.setLong(14, count.streamID);

          pstmt1.executeUpdate();
        }
      }

    } catch (SQLException e) {
      e.printStackTrace();
      try {
        conn.rollback();
      } catch (SQLException ign) {
      }
      throw new DBException(new ELMessage("NODEMANAGER06004", e.toString()));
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


  private Timestamp getSystemTimestamp() {
    return new Timestamp(System.currentTimeMillis());
  }

  /**
   * Inserts one mapping row per entry and has no update path. A pair that is already stored fails
   * with a duplicate key, that error is skipped below, and the loop moves on.
   */
  public void saveInOutMapping(Map<String, DBInOutMapping> inOutMapping, Connection conn) throws DBException {

    PreparedStatement pstmt = null;
    PreparedStatement pstmtRefDate = null;
    ResultSet findRefDateRS = null;
    try {
      String insert;
      if (usePartitionedDBTables) {
        insert = "insert into el_reporting_inout_mapping (InputID, OutputID, RefDate) values (?, ?, ?)";
        final String findInputTimestamp = "select RefDate from el_reporting_input_details where InputID = ?";
        pstmtRefDate = conn.prepareStatement(findInputTimestamp);
      } else {
        insert = "insert into el_reporting_inout_mapping (InputID, OutputID) values (?, ?)";
      }

      pstmt = conn.prepareStatement(insert);

      for (DBInOutMapping details : inOutMapping.values()) {

        logger.finest("Inserting InOut mapping for inputID: '" + details.inputID + "' outputID: '" + details.outputID + "'");

        Timestamp refDateTS = null;
        pstmt.setString(1, details.inputID);
        pstmt.setString(2, details.outputID);

        if (usePartitionedDBTables) {
          // Uses the same ID-derived RefDate as the input rows, so a mapping row and its input row
          // get the same value.
          refDateTS = extractTimestampFromID(details.inputID);
          pstmt.setTimestamp(3, refDateTS);
        }
        try {
          pstmt.executeUpdate();
        } catch (SQLException e) {
          // Only duplicate keys (vendor codes 1 or -803, SQL state 23505 on PostgreSQL) are
          // swallowed; any other error aborts and rolls back.
          if (e.getErrorCode() != 1 && e.getErrorCode() != -803 && !"23505".equals(e.getSQLState())) {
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
      throw new DBException(new ELMessage("NODEMANAGER06004", e.toString()));
    } finally {
      if (pstmt != null) {
        try {
          pstmt.close();
        } catch (SQLException ign) {
        }
      }
      if (pstmtRefDate != null) {
        try {
          pstmtRefDate.close();
        } catch (SQLException ign) {
        }
      }
      if (findRefDateRS != null) {
        try {
          findRefDateRS.close();
        } catch (SQLException e) {
        }
      }
    }
  }


  /**
   * Splits on the letter x and multiplies the first piece by 1000, turning seconds into the
   * milliseconds Timestamp expects. An ID with no x, such as '45', also works and gives 45000 ms.
   */
  private Timestamp extractTimestampFromID(String inputId) {
    String[] inputIdChunks = inputId.split("x");
    long inputEpoch = Long.parseLong(inputIdChunks[0]) * 1000;
    return (new Timestamp(inputEpoch));
  }


}
