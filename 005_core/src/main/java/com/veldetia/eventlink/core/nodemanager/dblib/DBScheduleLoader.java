/*
 * Writes schedule statistics into el_node_schedule_statistics as an upsert keyed on NodeID and
 * ScheduleID. For each schedule it tries an UPDATE first, and only when that touches no row does
 * it run an INSERT with the same values. Both statements are prepared once per call and reused,
 * with their parameters overwritten for every schedule. The caller supplies and keeps the
 * connection, and no commit is issued here. Any SQL failure rolls back that connection before it
 * is rethrown as a DBException.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBSchedule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides operations with the EventLink Repository database based tables that are related with schedules.
 *
 */
public class DBScheduleLoader {
	/**
	 * The logger is used for the rollback warning and for failures to close statements.
	 */
	private static Logger _logger = Logger.getLogger(
			"com.veldetia.eventlink.core.nodemanager.dblib.DBScheduleLoader");

	/**
	 * Inserts or updates the statistical information about the schedules in the EventLink Repository table
	 * el_node_schedule_statistics.
	 * 
	 * @param conn
	 *            an open JDBC connection to the EventLink Repository database
	 * @param schedules
	 *            Collection&lt;DBSchedule&gt; - the collection of DBSchedule objects that should be saved in the
	 *            EventLink Repository
	 * @throws DBException
	 *             if any SQLException occurs, it is wrapped and thrown as DBException
	 */
	public void saveSchedules(
			Connection conn, 
			Collection<DBSchedule> schedules) throws DBException {
		// Both start as null so the finally block can tell which statements were actually
		// prepared; if preparing the insert fails, only the update is closed.
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		try {
			// Sets every statistics column from the schedule; the two key columns appear only in
			// the WHERE clause, as parameters 21 and 22.
			String update = "update el_node_schedule_statistics " +
					"set RequestedStartGMT = ?, RequestedStartSystem = ?, RequestedStartLocal = ?, "+
					"RequestedStartSystemTZ = ?, RequestedStartLocalTZ = ?, ActualStartGMT = ?, "+
					"ActualStartSystem = ?, ActualStartLocal = ?, ActualStartSystemTZ = ?, " +
					"ActualStartLocalTZ = ?, EndGMT = ?, EndSystem = ?, EndLocal = ?, EndSystemTZ = ?, " +
					"EndLocalTZ = ?, Status = ?, Type = ?, TryCount = ?," +
					"StreamName = ?, NodeName = ? " +
					"where NodeID = ? and ScheduleID = ?";
			// Same columns as the update, but NodeID and ScheduleID come first, so every value's
			// index is shifted by two: Status is parameter 16 in the update and 18 here.
			String insert = "insert into el_node_schedule_statistics " +
					"(NodeID, ScheduleID, RequestedStartGMT, RequestedStartSystem, RequestedStartLocal, " +
					"RequestedStartSystemTZ, RequestedStartLocalTZ, ActualStartGMT, ActualStartSystem, " +
					"ActualStartLocal, ActualStartSystemTZ, ActualStartLocalTZ, EndGMT, EndSystem, " +
					"EndLocal, EndSystemTZ, EndLocalTZ, Status, Type, TryCount, " +
					"StreamName, NodeName) values " +
					"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				pstmt1 = conn.prepareStatement(update);
				pstmt2 = conn.prepareStatement(insert);
			// An empty collection executes nothing; the statements are still prepared and then
			// closed.
			for (DBSchedule schedule: schedules) {
				pstmt1.setTimestamp(1, schedule.requestedStart.getGMT());
				pstmt1.setTimestamp(2, schedule.requestedStart.getSystem());
				pstmt1.setTimestamp(3, schedule.requestedStart.getLocal());
				pstmt1.setInt(4, schedule.requestedStart.getSystemTZ());
				pstmt1.setInt(5, schedule.requestedStart.getLocalTZ());
				pstmt1.setTimestamp(6, schedule.actualStart.getGMT());
				pstmt1.setTimestamp(7, schedule.actualStart.getSystem());
				pstmt1.setTimestamp(8, schedule.actualStart.getLocal());
				pstmt1.setInt(9, schedule.actualStart.getSystemTZ());
				pstmt1.setInt(10, schedule.actualStart.getLocalTZ());
				pstmt1.setTimestamp(11, schedule.end.getGMT());
				pstmt1.setTimestamp(12, schedule.end.getSystem());
				pstmt1.setTimestamp(13, schedule.end.getLocal());
				pstmt1.setInt(14, schedule.end.getSystemTZ());
				pstmt1.setInt(15, schedule.end.getLocalTZ());
				pstmt1.setString(16, schedule.status);
				pstmt1.setString(17, schedule.type);
				pstmt1.setInt(18, schedule.count);
				pstmt1.setString(19, schedule.streamName);
				pstmt1.setString(20, schedule.nodeName);
				pstmt1.setLong(21, schedule.nodeID);
				pstmt1.setString(22, schedule.scheduleID);
				// executeUpdate returns the matched row count. 0 means no row exists yet for this
				// NodeID and ScheduleID, so the row is inserted; any count above zero skips the
				// insert.
				if (pstmt1.executeUpdate() == 0) {
					pstmt2.setLong(1, schedule.nodeID);
					pstmt2.setString(2, schedule.scheduleID);
					pstmt2.setTimestamp(3, schedule.requestedStart.getGMT());
					pstmt2.setTimestamp(4, schedule.requestedStart.getSystem());
					pstmt2.setTimestamp(5, schedule.requestedStart.getLocal());
					pstmt2.setInt(6, schedule.requestedStart.getSystemTZ());
					pstmt2.setInt(7, schedule.requestedStart.getLocalTZ());
					pstmt2.setTimestamp(8, schedule.actualStart.getGMT());
					pstmt2.setTimestamp(9, schedule.actualStart.getSystem());
					pstmt2.setTimestamp(10, schedule.actualStart.getLocal());
					pstmt2.setInt(11, schedule.actualStart.getSystemTZ());
					pstmt2.setInt(12, schedule.actualStart.getLocalTZ());
					pstmt2.setTimestamp(13, schedule.end.getGMT());
					pstmt2.setTimestamp(14, schedule.end.getSystem());
					pstmt2.setTimestamp(15, schedule.end.getLocal());
					pstmt2.setInt(16, schedule.end.getSystemTZ());
					pstmt2.setInt(17, schedule.end.getLocalTZ());
					pstmt2.setString(18, schedule.status);
					pstmt2.setString(19, schedule.type);
					pstmt2.setInt(20, schedule.count);
					pstmt2.setString(21, schedule.streamName);
					pstmt2.setString(22, schedule.nodeName);
					pstmt2.executeUpdate();
				}
			}
		} catch(SQLException e) {
			// Any SQLException, whether from preparing, binding or executing for any schedule,
			// ends the whole loop; the rollback covers whatever this connection has not yet
			// committed.
			_logger.log(Level.WARNING, "Got exception. Doing rollback.", e);
			// A failure of the rollback itself is ignored, so the original exception is the one
			// reported.
			try {
				conn.rollback();
			} catch(SQLException ign) {
				
			}
			// The driver's message is carried in the NODEMANAGER06004 message, and the
			// SQLException is kept as the cause.
			ELMessage elm = new ELMessage("NODEMANAGER06004", e.getMessage());
			throw new DBException(elm, e);
		} finally {
			// Each statement is closed separately, and close failures are only logged at FINE, so
			// they never replace the loop's result or exception.
			if (pstmt1 != null) {
				try{
					pstmt1.close();
				} catch(SQLException ign) {
					_logger.log(Level.FINE, "Can not close prepared statement.", ign);
				}
			}
			if (pstmt2 != null) {
				try{
					pstmt2.close();
				} catch(SQLException ign) {
					_logger.log(Level.FINE, "Can not close prepared statement.", ign);
				}
			}
		}
	}
}
