/*
 * Keeps per-node record statistics in el_node_record_statistics. saveStats adds each batch's
 * counts into the row for the node and GMT time slot, and creates the row when none matches.
 * deleteOldStats removes rows whose system-time slot is older than about two days. Both methods
 * work on a caller-supplied connection, roll it back on SQL errors and rethrow as DBException with
 * the cause attached; neither commits.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBAuditStats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DBAuditStatsLoader {

  /**
   * Runs the update first and inserts on zero rows. Only NodeID and StatisticsSlotGMT identify a
   * row, so the system and local slot times and their time-zone values are stored once at insert
   * and never changed by later updates.
   */
  public void saveStats(Connection conn, List<DBAuditStats> auditStats) throws DBException {

    PreparedStatement pstmt1 = null;
    PreparedStatement pstmt2 = null;

    try {

      String update =
              "update el_node_record_statistics set " +
                      "RecordsIn = RecordsIn + ?, " +
                      "RecordsOut = RecordsOut + ?, " +
                      "Rejected = Rejected + ?, " +
                      "Reprocessedin = Reprocessedin + ?, " +
                      "Created = Created + ?, " +
                      "Duplicated = Duplicated + ?, " +
                      "Retrieved = Retrieved + ?, " +
                      "Filtered = Filtered + ?, " +
                      "Stored = Stored + ?, " +
                      "ReducedInMerging = ReducedInMerging + ? " +
                      "where NodeID = ? and StatisticsSlotGMT = ?";

      String insert =
              "insert into el_node_record_statistics " +
                      "(NodeID, StatisticsSlotGMT, StatisticsSlotSystem, StatisticsSlotLocal, " +
                      "StatisticsSlotSystemTZ, StatisticsSlotLocalTZ, RecordsIn, RecordsOut, Rejected, " +
                      "Reprocessedin, Created, Duplicated, Retrieved, Filtered, Stored, ReducedInMerging) " +
                      "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

      pstmt1 = conn.prepareStatement(update);
      pstmt2 = conn.prepareStatement(insert);

      for (DBAuditStats stats : auditStats) {

        pstmt1.setLong(1, stats.in);
        pstmt1.setLong(2, stats.out);
        pstmt1.setLong(3, stats.rejected);
        pstmt1.setLong(4, stats.reprocessedin);
        pstmt1.setLong(5, stats.created);
        pstmt1.setLong(6, stats.duplicated);
        pstmt1.setLong(7, stats.retrieved);
        pstmt1.setLong(8, stats.filtered);
        pstmt1.setLong(9, stats.stored);
        pstmt1.setLong(10, stats.reducedinmerging);
        pstmt1.setLong(11, stats.nodeID);
        // The same GMT slot value is bound in both statements, so an inserted row matches the next
        // update's key for that node and slot.
        pstmt1.setTimestamp(12, stats.timeslot.getGMT());

        if (0 == pstmt1.executeUpdate()) {

          pstmt2.setLong(1, stats.nodeID);
          pstmt2.setTimestamp(2, stats.timeslot.getGMT());
          pstmt2.setTimestamp(3, stats.timeslot.getSystem());
          pstmt2.setTimestamp(4, stats.timeslot.getLocal());
          pstmt2.setInt(5, stats.timeslot.getSystemTZ());
          pstmt2.setInt(6, stats.timeslot.getLocalTZ());
          pstmt2.setLong(7, stats.in);
          pstmt2.setLong(8, stats.out);
          pstmt2.setLong(9, stats.rejected);
          pstmt2.setLong(10, stats.reprocessedin);
          pstmt2.setLong(11, stats.created);
          pstmt2.setLong(12, stats.duplicated);
          pstmt2.setLong(13, stats.retrieved);
          pstmt2.setLong(14, stats.filtered);
          pstmt2.setLong(15, stats.stored);
          pstmt2.setLong(16, stats.reducedinmerging);
          pstmt2.executeUpdate();
        }
      }

    } catch (SQLException e) {
      // A rollback is attempted before rethrowing; its own failure is ignored, so the original
      // error stays as the cause.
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
   * The cut-off expression is chosen from DB.dbVendor because date arithmetic differs per vendor.
   * Oracle, DB2 and PostgreSQL subtract two days from the current time, while the fallback form
   * keeps rows whose day difference is at most 2.
   */
  public void deleteOldStats(Connection conn) throws DBException {

    String delete = "delete from el_node_record_statistics where ";

    if (DB.dbVendor == DB.ORACLE) {
      delete += "StatisticsSlotSystem < (sysdate - 2)";
    } else if (DB.dbVendor == DB.DB2) {
      delete += "StatisticsSlotSystem < (current timestamp - 2 day)";
    } else if (DB.dbVendor == DB.POSTGRES) {
      delete += "StatisticsSlotSystem < (NOW() - '2 day'::INTERVAL)";
    } else {
      delete += "datediff('dd', StatisticsSlotSystem, current_timestamp) > 2";
    }

    Statement stmt1 = null;
    Statement stmt2 = null;

    try {

      stmt1 = conn.createStatement();
      stmt1.executeUpdate(delete);

      // Only on Oracle, the table statistics are re-estimated after the delete, using a second
      // statement that is closed separately in finally.
      if (DB.dbVendor == DB.ORACLE) {
        stmt2 = conn.createStatement();
        stmt2.executeUpdate("analyze table el_node_record_statistics estimate statistics");
      }

    } catch (SQLException e) {
      e.printStackTrace();
      try {
        conn.rollback();
      } catch (SQLException ign) {
      }

      ELMessage elm = new ELMessage("NODEMANAGER06004", e.getMessage());
      throw new DBException(elm, e);
    } finally {
      if (stmt1 != null) {
        try {
          stmt1.close();
        } catch (SQLException ign) {
        }
      }
      if (stmt2 != null) {
        try {
          stmt2.close();
        } catch (SQLException ign) {
        }
      }
    }
  }


}
