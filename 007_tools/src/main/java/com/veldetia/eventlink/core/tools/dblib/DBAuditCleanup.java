/*
 * Removes reporting audit rows and node schedule statistics older than a cutoff, and can first
 * export them to a backup file. cleanAudit works out the cutoff and the batch size and stores them
 * in instance fields that every store and delete method reads, so those methods depend on
 * cleanAudit having set the fields first. The backup starts with a copy of a control file, and
 * each store method then appends comma-separated lines that begin with a record-type number from 1
 * to 6. The deletes run in batches on one connection with auto-commit off, committing after each
 * non-empty batch. The connection is closed when cleanAudit ends, whether it returns or throws.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.Settings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Cleanup of Reporting Audit data
 *
 */
public class DBAuditCleanup {
	
	/**
	 * Cutoff set by cleanAudit. Every query keeps only rows whose time column is strictly before
	 * this value and strictly after the epoch.
	 */
	private Date expDate;
	/**
	 * Value bound to the "limit ?" placeholder of every delete, capping the rows removed per
	 * statement and per commit.
	 */
	private int deleteTransactionSize;
	/**
	 * Day count kept only to print in the progress messages of the delete methods.
	 */
	private int olderThanDays;
	// The SQL states of PostgreSQL for a lock that is not available and for a deadlock
	private static String LOCK_NOT_AVAILABLE = "55P03";
	private static String DEADLOCK_DETECTED = "40P01";
	/**
	 * Used for the deadlock warnings and for the finest-level trace of the output-details delete
	 * bounds.
	 */
	private Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Cleanup reporting audit data. 
	 * Optionally backup data to a CSV file. When no rows were stored then the backup file will be deleted.
	 * @param conn the connection to the database, which is closed at the end
	 * @param olderThanDays delete records older than this number of days
	 * @param deleteTransactionSize delete the specified number of rows in one transaction (0 means 10000)
	 * @param backupFile file to write the backup into, or null for no backup
	 * @return total number of deleted rows
	 * @throws DBException
	 */
	public int cleanAudit(Connection conn, int olderThanDays, int deleteTransactionSize, File backupFile) throws DBException {
		int deleted = 0;
		int storedRows = 0;
		try {
			// With auto-commit off, each delete method decides when a batch is committed, and the
			// rollbacks in its lock and deadlock handlers have an open transaction to undo.
			conn.setAutoCommit(false);
			
			// The cast to long comes before the multiplications, so the product cannot overflow
			// int. For example, 30 days gives 30*24*3600*1000 = 2,592,000,000 ms, which is above
			// Integer.MAX_VALUE (2,147,483,647).
			long millisecs = (long) olderThanDays * 24 * 3600 * 1000;
			// The cutoff is now minus that span. An olderThanDays of 0 puts the cutoff at the
			// current moment, so every row older than now qualifies.
			expDate = new Date(System.currentTimeMillis() - millisecs);
			this.olderThanDays = olderThanDays;
			// Only exactly 0 is replaced with 10000. A negative size is passed through, which the
			// database rejects as a negative "limit".
			if(deleteTransactionSize == 0) {
				this.deleteTransactionSize = 10000;
			} else {
				this.deleteTransactionSize = deleteTransactionSize;
			}
			// Create backup of data before deleting
			if(backupFile != null) {
				// FileWriter(File) creates the file or overwrites an existing one, so an earlier
				// backup at the same path is replaced.
				FileWriter writer = new FileWriter(backupFile);
				// Write the ctl file of the export into the beginning of the file
				FileReader in = new FileReader(Settings.getEventlinkHome()+"/internal/reporting_backup.ctl");
				char[] buf = new char[2048];
				int length = 0;
				// read returns -1 at end of file, which ends the copy. Each pass writes only the
				// length characters actually read into the 2048-char buffer.
				while( (length = in.read(buf)) > 0 ) {
					writer.write(buf, 0 , length);
				}
				writer.flush();
				in.close();				
				// Get data to backup file
				storedRows += storeReportingCounters(conn, writer);
				storedRows += storeReportingInputDetails(conn, writer);
				storedRows += storeReportingDiscarded(conn, writer);
				storedRows += storeReportingOutputDetails(conn, writer);
				storedRows += storeReportingInOutMapping(conn, writer);
				storedRows += storeNodeScheduleStatistics(conn, writer);				
				writer.close();
				// Delete the file if there was no rows to backup
				if(storedRows == 0) {
					backupFile.delete();
				}
			}
			
			// Delete data
			deleted += deleteReportingInOutMapping(conn);
			deleted += deleteReportingOutputDetails(conn);
			deleted += deleteReportingInputDetails(conn);
			deleted += deleteReportingCounters(conn);
			deleted += deleteNodeScheduleStatistics(conn);
			
			// Each delete method commits after every non-empty batch. This final commit only
			// covers work left uncommitted.
			conn.commit();
		} catch (IOException e) {
			// I/O failures map to message SYSTEMTOOLS58019 and SQL failures to SYSTEMTOOLS58002.
			// The store and delete methods use the same pair of codes.
			throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
		} catch (SQLException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		} finally {
			// The close runs on success and on failure. A failure to close is ignored, so it
			// cannot replace a DBException that is already being thrown.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ign) {
				}
			}
		}
		// Only deleted rows are returned; the backed-up row count is not. A table skipped on a
		// lock or a deadlock adds whatever its delete method returned before it gave up.
		return deleted;
	}

	/**
	 * Get rows of el_reporting_counters table into CSV file
	 * @param conn Connection
	 * @param writer File writer
	 * @return Number of stored rows
	 */
	protected int storeReportingCounters(Connection conn, FileWriter writer) throws DBException {		
		PreparedStatement pstmt = null;
		ResultSet result = null;
		int rows= 0;
		// to_char gives the backup timestamps as text in a fixed 'YYYY-MM-DD HH24:MI:SS' layout
		// rather than the driver's timestamp formatting. The auditSlotSystem range matches the one
		// deleteReportingCounters uses.
		String select = "select nodeID, outRejectedStore, to_char(auditSlotSystem, 'YYYY-MM-DD HH24:MI:SS') as systemT, " +
				" recordsIn, recordsOut, filtered, rejected, reprocessedIn, created, duplicated, stored, " +
				"retrieved, reducedInMerging, streamID from el_reporting_counters where auditSlotSystem < ? and auditSlotSystem > ?";
		try {
			pstmt = conn.prepareStatement(select);
			// Placeholder 1 is the upper bound (the cutoff) and placeholder 2 is the lower bound
			// (Timestamp(0), the epoch). Rows at or before the epoch are neither exported nor
			// deleted.
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			result = pstmt.executeQuery();
			System.out.println("Creating backup of audit counters...");
			// One dot is printed at the start and one more for every 10000 rows. For example,
			// 25,000 rows show three dots: the first, then one at 10000 and one at 20000.
			System.out.print(".");
			System.out.flush();
			while(result.next()) {
				rows +=1;
				// Print progress		
				if(rows % 10000 == 0) {
					System.out.print(".");
					System.out.flush();									
				}										
				// Each type 1 line is the values joined by commas with no quoting. A SQL NULL is
				// written as 0 by getLong and as the text null when a getString result is
				// concatenated.
				StringBuffer insert = new StringBuffer("1,");
				insert.append(result.getLong("nodeID") + ",");
				insert.append(result.getString("outRejectedStore") + ",");
				insert.append(result.getString("systemT") + ",");
				insert.append(result.getLong("recordsIn") + ",");
				insert.append(result.getLong("recordsOut") + ",");
				insert.append(result.getLong("filtered") + ",");
				insert.append(result.getLong("rejected") + ",");
				insert.append(result.getLong("reprocessedIn") + ",");
				insert.append(result.getLong("created") + ",");
				insert.append(result.getLong("duplicated") + ",");
				insert.append(result.getLong("stored") + ",");
				insert.append(result.getLong("retrieved") + ",");
				insert.append(result.getLong("reducedInMerging") + ",");
				insert.append(result.getLong("streamID") + "\n");
				// The column order appended here defines the field layout of type 1 lines in the
				// backup.
				writer.write(insert.toString());
			}
			System.out.println();
			// Flushing after each table puts that table's lines into the file before the next
			// query starts.
			writer.flush();
		} catch (SQLException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		} catch (IOException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
		} finally {
			// The result set is closed before its statement. Close errors are ignored so that an
			// exception from the try block is not hidden.
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		// This count adds to storedRows in cleanAudit, which decides whether the backup file is
		// kept.
		return rows;
	}
	
	/**
	 * Get rows of el_reporting_input_details table into CSV file
	 * @param conn Connection
	 * @param writer File writer
	 * @return Number of stored rows
	 */
	protected int storeReportingInputDetails(Connection conn, FileWriter writer) throws DBException {		
		PreparedStatement pstmt = null;
		ResultSet result = null;
		int rows= 0;
		// The filter is on collectionEnd, the same column and bounds deleteReportingInputDetails
		// uses, so the rows exported here are the rows later deleted from this table.
		String select = "select inputID, sourceID, to_char(collectionStart, 'YYYY-MM-DD HH24:MI:SS') as startT, " +
				" to_char(collectionEnd, 'YYYY-MM-DD HH24:MI:SS') as endT, " +
				" bytesIn, streamRecordsIn, filename, streamID from el_reporting_input_details where collectionEnd < ? and collectionEnd > ?";
		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			result = pstmt.executeQuery();
			System.out.println("Creating backup of audit input file details...");
			System.out.print(".");
			System.out.flush();
			while(result.next()) {
				rows += 1;
				// Print progress		
				if(rows % 10000 == 0) {
					System.out.print(".");
					System.out.flush();									
				}										
				// In type 2 lines, inputID and sourceID are read as strings and the byte and
				// record counts as longs.
				StringBuffer insert = new StringBuffer("2,");
				insert.append(result.getString("inputID") + ",");
				insert.append(result.getString("sourceID") + ",");
				insert.append(result.getString("startT") + ",");
				insert.append(result.getString("endT") + ",");
				insert.append(result.getLong("bytesIn") + ",");
				insert.append(result.getLong("streamRecordsIn") + ",");
				insert.append(result.getString("filename") + ",");
				insert.append(result.getLong("streamID") + "\n");
				writer.write(insert.toString());
			}
			System.out.println();
			writer.flush();
		} catch (SQLException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		} catch (IOException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return rows;
	}
	
	/**
	 * Get rows of el_reporting_discarded table into CSV file
	 * @param conn Connection
	 * @param writer File writer
	 * @return Number of stored rows
	 */
	protected int storeReportingDiscarded(Connection conn, FileWriter writer) throws DBException {		
		PreparedStatement pstmt = null;
		ResultSet result = null;
		int rows= 0;
		// Discarded rows are chosen through a join to input details on inputID, using that table's
		// collectionEnd window, since this query filters on no date column of
		// el_reporting_discarded.
		String select = "select d.inputID, d.discardReason, d.discardBytes from el_reporting_discarded d, el_reporting_input_details i " +
				"where d.inputID = i.inputID and i.collectionEnd < ? and i.collectionEnd > ?";
		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			result = pstmt.executeQuery();
			System.out.println("Creating backup of audit discarced input file details...");
			System.out.print(".");
			System.out.flush();
			while(result.next()) {
				rows += 1;
				// Print progress		
				if(rows % 10000 == 0) {
					System.out.print(".");
					System.out.flush();									
				}										
				// In type 3 lines, discardBytes is read with getString, so the database's text
				// form of the value is written.
				StringBuffer insert = new StringBuffer("3,");
				insert.append(result.getString("inputID") + ",");
				insert.append(result.getString("discardReason") + ",");
				insert.append(result.getString("discardBytes") + "\n");
				writer.write(insert.toString());
			}
			System.out.println();
			writer.flush();
		} catch (SQLException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		} catch (IOException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return rows;
	}
	
	/**
	 * Get rows of el_reporting_output_details table into CSV file
	 * @param conn Connection
	 * @param writer File writer
	 * @return Number of stored rows
	 */
	protected int storeReportingOutputDetails(Connection conn, FileWriter writer) throws DBException {		
		PreparedStatement pstmt = null;
		ResultSet result = null;
		int rows= 0;
		// The filter is on distributionEnd, the column deleteReportingOutputDetails uses, although
		// that delete binds its two bounds in the reverse placeholder order.
		String select = "select outputID, destinationID, to_char(distributionStart, 'YYYY-MM-DD HH24:MI:SS') as startT, " +
				" to_char(distributionEnd, 'YYYY-MM-DD HH24:MI:SS') as endT, " +
				" bytesOut, streamRecordsOut, filename, streamID " +
				"from el_reporting_output_details where distributionEnd < ? and distributionEnd > ?";
		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			result = pstmt.executeQuery();
			System.out.println("Creating backup of audit output file details...");
			System.out.print(".");
			System.out.flush();
			while(result.next()) {
				rows += 1;
				// Print progress		
				if(rows % 10000 == 0) {
					System.out.print(".");
					System.out.flush();									
				}										
				// Type 4 lines have the same field layout as type 2, with output and destination
				// in place of input and source.
				StringBuffer insert = new StringBuffer("4,");
				insert.append(result.getString("outputID") + ",");
				insert.append(result.getString("destinationID") + ",");
				insert.append(result.getString("startT") + ",");
				insert.append(result.getString("endT") + ",");
				insert.append(result.getLong("bytesOut") + ",");
				insert.append(result.getLong("streamRecordsOut") + ",");
				insert.append(result.getString("filename") + ",");
				insert.append(result.getLong("streamID") + "\n");
				writer.write(insert.toString());
			}
			System.out.println();
			writer.flush();
		} catch (SQLException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		} catch (IOException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return rows;
	}
	
	/**
	 * Get rows of stored mapping table into CSV file
	 * @param conn Connection
	 * @param writer File writer
	 * @return Number of stored rows
	 */
	protected int storeReportingInOutMapping(Connection conn, FileWriter writer) throws DBException {		
		PreparedStatement pstmt = null;
		ResultSet result = null;
		int rows= 0;
		// Mapping rows qualify when their inputID belongs to an input-details row inside the
		// collectionEnd window. This is the same rule the mapping delete applies in its subquery.
		String select = "select m.inputID, m.outputID from el_reporting_inout_mapping m, el_reporting_input_details d " +
				"where m.inputID = d.inputID and d.collectionEnd < ? and d.collectionEnd > ?";
		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			result = pstmt.executeQuery();
			System.out.println("Creating backup of audit file input-output mapping...");
			System.out.print(".");
			System.out.flush();
			while(result.next()) {
				rows += 1;
				// Print progress
				if(rows % 10000 == 0) {
					System.out.print(".");
					System.out.flush();									
				}											
				// Type 5 lines hold just the pair of IDs.
				StringBuffer insert = new StringBuffer("5,");
				insert.append(result.getString("inputID") + ",");
				insert.append(result.getString("outputID") + "\n");
				writer.write(insert.toString());
			}
			System.out.println();
			writer.flush();
		} catch (SQLException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		} catch (IOException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return rows;
	}
	
	/** Delete records of el_reporting_inout_mapping table which match the given audit parameters */
	protected int deleteReportingInOutMapping(Connection conn) throws DBException {		
		PreparedStatement pstmt = null;
		Statement stmt = null;
		int deletedRows = 0;
		// The loop ends when a round deletes zero rows, meaning nothing in the window is left.
		boolean ready = false;
		// The limit caps each executeUpdate at deleteTransactionSize rows, so each committed
		// transaction stays bounded. The same prepared statement is re-run until a round deletes
		// nothing.
		String delete = "delete from el_reporting_inout_mapping where ctid in (select ctid " +
				"from el_reporting_inout_mapping where inputid in " +
			    "(select inputid from el_reporting_input_details " +
			    "where collectionEnd < ? and collectionEnd > ? ) limit ?)";
		try {
			System.out.println("Deleting audit file input-output mapping older than " + olderThanDays + " days...");
			pstmt = conn.prepareStatement(delete);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			// Worked example: with a size of 10000 and 25,000 matching rows, the rounds delete
			// 10000, 10000, 5000 and then 0. That is four executeUpdate calls and three commits,
			// and the method returns 25000.
			pstmt.setInt(3, deleteTransactionSize);
			while(ready == false) {
				System.out.print(".");
				System.out.flush();
				int rows = pstmt.executeUpdate();
				deletedRows += rows;
				// A zero round has changed nothing, so it is not committed. The continue goes back
				// to the loop test, which now fails.
				if(rows == 0) {
					ready = true;
					continue;
				}
				// Committing each batch keeps the finished batches even if a later batch or table
				// fails, and lets that batch's locks go before the next round.
				conn.commit();
			}
		} catch (SQLException e) {
			// A table that is locked is skipped; the failed statement ends the transaction, so
			// it is rolled back before the next table.
			if(LOCK_NOT_AVAILABLE.equals(e.getSQLState())) {
				try{conn.rollback();} catch (SQLException ign) {}
				// The partial count is returned rather than thrown, so cleanAudit moves on to the
				// next table.
				System.out.println("Audit file input-output mapping table is busy during index rebuild...");
				return deletedRows;
			} else if (DEADLOCK_DETECTED.equals(e.getSQLState())) {
				// The deadlock case logs a warning instead of printing to the console, then rolls
				// back and returns the rows committed so far.
				logger.warning("Failed to delete audit data of el_reporting_inout_mapping due to deadlock");
				try{conn.rollback();} catch (SQLException ign) {}
				return deletedRows;
			} else {
				// Any other SQL state aborts the run. cleanAudit does not catch DBException, so
				// its remaining deletes are skipped and its finally closes the connection, while
				// batches already committed stay deleted.
				throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return deletedRows;
	}
	
	/** Delete records of el_reporting_input_details table */
	protected int deleteReportingInputDetails(Connection conn) throws DBException {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		int deletedRows = 0;
		boolean ready = false;
		// Input details are filtered on their own collectionEnd column. This runs after the
		// mapping delete, whose subquery needs these rows to still exist.
		String delete = "delete from el_reporting_input_details where ctid in (select ctid from el_reporting_input_details " +
				"where collectionEnd < ? and collectionEnd > ? limit ?)";
		try {
			System.out.println("Deleting audit input file details older than " + olderThanDays + " days...");
			pstmt = conn.prepareStatement(delete);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			// The batching works the same way here: each non-empty round of up to
			// deleteTransactionSize rows is committed, and a round of zero ends the loop.
			pstmt.setInt(3, deleteTransactionSize);
			while(ready == false) {
				System.out.print(".");
				System.out.flush();
				int rows = pstmt.executeUpdate();
				deletedRows += rows;
				if(rows == 0) {
					ready = true;
					continue;
				}
				conn.commit();
			}
		} catch (SQLException e) {
			// A table that is locked is skipped; the failed statement ends the transaction, so
			// it is rolled back before the next table.
			if(LOCK_NOT_AVAILABLE.equals(e.getSQLState())) {
				try{conn.rollback();} catch (SQLException ign) {}
				// The table is skipped with the count of rows committed before the lock error, and
				// deletion continues with the next table.
				System.out.println("Audit input file details table is busy during index rebuild...");
				return deletedRows;
			} else if (DEADLOCK_DETECTED.equals(e.getSQLState())) {
				logger.warning("Failed to delete audit data of el_reporting_input_details due to deadlock");
				try{conn.rollback();} catch (SQLException ign) {}
				return deletedRows;
			} else {
				// Errors other than a lock or a deadlock become a DBException with the general SQL
				// message code.
				throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return deletedRows;
	}
	
	/** Delete records of el_reporting_output_details table */
	protected int deleteReportingOutputDetails(Connection conn) throws DBException {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		int deletedRows = 0;
		boolean ready = false;
		// Here the lower bound comes first in the WHERE clause. That is why placeholder 1 gets the
		// epoch and placeholder 2 the cutoff, the reverse of the other deletes.
		String delete = "delete from el_reporting_output_details where ctid in (select ctid from el_reporting_output_details " +
				"where distributionEnd > ? and distributionEnd < ? limit ?)";
		try {
			System.out.println("Deleting audit output file details older than " + olderThanDays + " days...");
			pstmt = conn.prepareStatement(delete);
			pstmt.setTimestamp(1, new Timestamp(0));
			pstmt.setDate(2, expDate);
			pstmt.setInt(3, deleteTransactionSize);
			// These two trace lines appear only when the logger is enabled at FINEST. They show
			// the epoch lower bound and the cutoff upper bound used by the delete.
			logger.finest("DBAuditCleanUp - deleteReportingOutputDetails is deleting distributionEnd greater than "+(new Timestamp(0).toString()));
			logger.finest("DBAuditCleanUp - deleteReportingOutputDetails is deleting distributionEnd less than "+(expDate.toString()));
			while(ready == false) {
				System.out.print(".");
				System.out.flush();
				int rows = pstmt.executeUpdate();
				deletedRows += rows;
				if(rows == 0) {
					ready = true;
					continue;
				}
				// After each committed round the same prepared statement runs again, with its
				// bound parameters unchanged.
				conn.commit();
			}
		} catch (SQLException e) {
			// A table that is locked is skipped; the failed statement ends the transaction, so
			// it is rolled back before the next table.
			if(LOCK_NOT_AVAILABLE.equals(e.getSQLState())) {
				try{conn.rollback();} catch (SQLException ign) {}
				// On a lock error, the open transaction is rolled back and the rows removed in
				// earlier committed rounds are returned.
				System.out.println("Audit output file table is busy during index rebuild...");
				return deletedRows;
			} else if (DEADLOCK_DETECTED.equals(e.getSQLState())) {
				logger.warning("Failed to delete audit data of el_reporting_output_details due to deadlock");
				try{conn.rollback();} catch (SQLException ign) {}
				return deletedRows;
			} else {
				throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return deletedRows;
	}
	
	/** Delete records of el_reporting_counters table */
	protected int deleteReportingCounters(Connection conn) throws DBException {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		int deletedRows = 0;
		boolean ready = false;
		// Counters are filtered on auditSlotSystem, with the same bounds as the type 1 export.
		String delete = "delete from el_reporting_counters where ctid in (select ctid from el_reporting_counters " +
				"where auditSlotSystem < ? and auditSlotSystem > ? limit ?)";
		try {
			System.out.println("Deleting audit counters older than " + olderThanDays + " days...");
			pstmt = conn.prepareStatement(delete);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			pstmt.setInt(3, deleteTransactionSize);
			while(ready == false) {
				System.out.print(".");
				System.out.flush();
				int rows = pstmt.executeUpdate();
				deletedRows += rows;
				if(rows == 0) {
					ready = true;
					continue;
				}
				// The commit comes after each batch with rows, so a later lock or deadlock rolls
				// back at most the statement in progress.
				conn.commit();
			}
		} catch (SQLException e) {
			// A table that is locked is skipped; the failed statement ends the transaction, so
			// it is rolled back before the next table.
			if(LOCK_NOT_AVAILABLE.equals(e.getSQLState())) {
				try{conn.rollback();} catch (SQLException ign) {}
				System.out.println("Audit counters table is busy during index rebuild...");
				return deletedRows;
			} else if (DEADLOCK_DETECTED.equals(e.getSQLState())) {
				// On a deadlock the method logs, rolls back and returns the partial count, and
				// cleanAudit continues with the schedule statistics.
				logger.warning("Failed to delete audit data of el_reporting_counters due to deadlock");
				try{conn.rollback();} catch (SQLException ign) {}
				return deletedRows;
			} else {
				throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return deletedRows;
	}

	/**
	 * Deletes node schedule statistics whose requestedStartSystem falls in the window, in limited
	 * batches. It is called last by cleanAudit, and its lock, deadlock and other-error handling
	 * matches the other delete methods.
	 */
	protected int deleteNodeScheduleStatistics(Connection conn) throws DBException {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		int deletedRows = 0;
		boolean ready = false;
		// The window is on requestedStartSystem, the same column storeNodeScheduleStatistics
		// filters on, so the type 6 lines cover the rows removed here.
		String delete = "delete from el_node_schedule_statistics where ctid in (select ctid from el_node_schedule_statistics " +
				"where requestedStartSystem < ? and requestedStartSystem > ? limit ?)";
		try {
			System.out.println("Deleting node schedule statistics older than " + olderThanDays + " days...");
			pstmt = conn.prepareStatement(delete);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			pstmt.setInt(3, deleteTransactionSize);
			while(ready == false) {
				System.out.print(".");
				System.out.flush();
				int rows = pstmt.executeUpdate();
				deletedRows += rows;
				if(rows == 0) {
					ready = true;
					continue;
				}
				conn.commit();
			}
		} catch (SQLException e) {
			// A table that is locked is skipped; the failed statement ends the transaction, so
			// it is rolled back before the next table.
			if(LOCK_NOT_AVAILABLE.equals(e.getSQLState())) {
				try{conn.rollback();} catch (SQLException ign) {}
				// The table is skipped on a lock error, and the count of rows committed before it
				// is returned.
				System.out.println("Schedule Statistics table is busy during index rebuild...");
				return deletedRows;
			} else if (DEADLOCK_DETECTED.equals(e.getSQLState())) {
				logger.warning("Failed to delete audit data of el_node_schedule_statistics due to deadlock");
				try{conn.rollback();} catch (SQLException ign) {}
				return deletedRows;
			} else {
				throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return deletedRows;
	}

	/**
	 * Writes type 6 lines for the same requestedStartSystem range that
	 * deleteNodeScheduleStatistics removes.
	 */
	protected int storeNodeScheduleStatistics(Connection conn, FileWriter writer) throws DBException {
		PreparedStatement pstmt = null;
		ResultSet result = null;
		int rows= 0;
		// Every timestamp column is converted with to_char into the same text layout. The
		// time-zone columns are selected as they are and read with getInt.
		String select = "select nodeID, scheduleID, to_char(requestedStartGMT, 'YYYY-MM-DD HH24:MI:SS') as gmtT, "+
				"to_char(requestedStartSystem, 'YYYY-MM-DD HH24:MI:SS') as systemT, requestedStartSystemTZ, "+
				"to_char(requestedStartLocal, 'YYYY-MM-DD HH24:MI:SS') as localT, requestedStartLocalTZ, "+
				"to_char(actualStartGMT, 'YYYY-MM-DD HH24:MI:SS') as actualGMTT, "+
				"to_char(actualStartSystem, 'YYYY-MM-DD HH24:MI:SS') as actualSystemT, actualStartSystemTZ, "+
				"to_char(actualStartLocal, 'YYYY-MM-DD HH24:MI:SS') as actualLocalT, actualStartLocalTZ, "+
				"to_char(endGMT, 'YYYY-MM-DD HH24:MI:SS') as endGMTT, to_char(endSystem, 'YYYY-MM-DD HH24:MI:SS') as endSystemT, endSystemTZ, "+
				"to_char(endLocal, 'YYYY-MM-DD HH24:MI:SS') as endLocalT, endLocalTZ, status, type, tryCount "+
				"from el_node_schedule_statistics where requestedStartSystem < ? and requestedStartSystem > ?";
		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setDate(1, expDate);
			pstmt.setTimestamp(2, new Timestamp(0));
			result = pstmt.executeQuery();
			System.out.println("Creating backup of schedule statistics...");
			System.out.print(".");
			System.out.flush();
			while(result.next()) {
				rows += 1;
				// Print progress		
				if(rows % 10000 == 0) {
					System.out.print(".");
					System.out.flush();
				}
				// The labels nodeid and trycount differ in case from the selected names. JDBC
				// matches column labels without regard to case, and PostgreSQL folds unquoted
				// identifiers to lower case.
				StringBuffer insert = new StringBuffer("6,");
				insert.append(result.getLong("nodeid") + ",");
				insert.append(result.getString("scheduleID") + ",");
				insert.append(result.getString("gmtT") + ",");
				insert.append(result.getString("systemT") + ",");
				// getInt writes 0 for a NULL time-zone value, so 0 in these fields can mean either
				// a stored 0 or no value.
				insert.append(result.getInt("requestedStartSystemTZ") + ",");
				insert.append(result.getString("localT") + ",");
				insert.append(result.getInt("requestedStartLocalTZ") + ",");
				insert.append(result.getString("actualGMTT") + ",");
				insert.append(result.getString("actualSystemT") + ",");
				insert.append(result.getInt("actualStartSystemTZ") + ",");
				insert.append(result.getString("actualLocalT") + ",");
				insert.append(result.getInt("actualStartLocalTZ") + ",");
				insert.append(result.getString("endGMTT") + ",");
				insert.append(result.getString("endSystemT") + ",");
				insert.append(result.getInt("endSystemTZ") + ",");
				insert.append(result.getString("endLocalT") + ",");
				insert.append(result.getInt("endLocalTZ") + ",");
				insert.append(result.getString("status") + ",");
				insert.append(result.getString("type") + ",");
				insert.append(result.getInt("trycount") + "\n");
				// Each type 6 line has twenty fields after the type number, in the order appended
				// above.
				writer.write(insert.toString());
			}
			System.out.println();
			// This is the last flush before cleanAudit closes the writer and decides whether to
			// keep the file.
			writer.flush();
		} catch (SQLException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
		} catch (IOException e) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58019", e.getMessage()));
		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (SQLException ignore) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ignore) {
				}
			}
		}
		return rows;
	}
}
