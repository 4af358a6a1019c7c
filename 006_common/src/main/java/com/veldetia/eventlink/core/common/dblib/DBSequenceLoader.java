package com.veldetia.eventlink.core.common.dblib;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DBSequenceLoader gets number of next ID value from Sequence.
 *
 */
	
	public class DBSequenceLoader {
		
		public DBSequenceLoader() {
		}
		
		/*
		 - get next ID for node from sequence
		 */
		public int getNodeID(Connection conn) throws DBException {
			// Each getter below only picks a fixed sequence name; all share getID, so the vendor
			// syntax lives in one place.
			return getID(conn, "EL_NodeID_SEQ");
		}
		
		/*
		 - get next ID for stream from sequence
		 */
		public int getStreamID(Connection conn) throws DBException {
			return getID(conn, "EL_StreamID_SEQ");
		}
	
		/*
		 - get next ID for stream version from sequence
		 */
		public int getStreamVersionID(Connection conn) throws DBException {
			return getID(conn, "EL_StreamVersionID_SEQ");
		}
		
		/*
		 - get next ID for node version from sequence
		 */
		public int getNodeVersionID(Connection conn) throws DBException {
			return getID(conn, "EL_NodeVersionID_SEQ");
		}
	
		public int getApplicationVersionID(Connection conn) throws DBException {
			return getID(conn, "EL_AppVersionID_SEQ");
		}
					
		public int getConfigurationVersionID(Connection conn) throws DBException {
			return getID(conn, "EL_CfgVersionID_SEQ");
		}
					
		public int getLibraryVersionID(Connection conn) throws DBException {
			return getID(conn, "EL_LibVersionID_SEQ");
		}
					
		public int getGroupVersionID(Connection conn) throws DBException {
			return getID(conn, "EL_GroupVersionID_SEQ");
		}
	
		/**
		 * Runs one query for the next value of the named sequence and returns it as an int. The
		 * name is concatenated straight into the SQL, so it must be a plain sequence identifier. A
		 * value above Integer.MAX_VALUE is narrowed by getInt. An empty result or an SQLException
		 * both become DBException with message SYSTEMTOOLS58002; an unknown DB.dbVendor throws a
		 * RuntimeException instead.
		 */
		protected int getID(Connection conn, String name) throws DBException {
			ResultSet result = null;
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				String sql;
				// vendor-specific syntax for fetching the next sequence value
				if (DB.dbVendor == DB.ORACLE)
					sql = "select " + name + ".nextval from dual";
				else if (DB.dbVendor == DB.POSTGRES)
					sql = "select nextval('" + name + "')";
				else if (DB.dbVendor == DB.DB2)
					sql = "values(" + name + ".nextval)";
				else
					throw new RuntimeException("DB type not supported: " + DB.dbVendor);
				result = stmt.executeQuery(sql);
				if (result.next())
					return result.getInt(1);
				throw new DBException(new ELMessage("SYSTEMTOOLS58002"));
			} 
			catch (SQLException e) {
				throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
			} finally {
				// Closing the result set and statement always runs, even on error paths, and close
				// failures are swallowed so the original exception is the one that escapes.
				if (result != null) try {result.close();} catch (SQLException ignore) {}
				if (stmt != null) try {stmt.close();} catch (SQLException ignore) {}
			}
		}
	}
