package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains methods for loading node output links from the database to the list
 * of link names.
 */
public class DBNodeLinkLoader {
        /**
         * Load output link names for the node
         * 
         * @param nodeID node ID
         * @param streamVersionID stream version ID
         * @return list of node output link names
         * @throws DBException if a database or another error occurred
         */
	public List<String> loadLinks(int nodeID, int streamVersionID) throws DBException {
		// Reads with a single statement; an unknown node or stream gives an empty list, not an
		// error.
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		List<String> linkNames = new ArrayList<String>();

		try {
			conn = DBConnectionPoolManager.getConnection(DB.poolID);
			stmt = conn.createStatement();

			// Only output links ('O') not marked removed are returned; the IDs are ints
			// concatenated into the query.
			result = stmt.executeQuery("select linkname from el_node_links where removelink=0 and direction='O' and nodeversionid = (select nodeversionid from el_nodes where streamversionid=" + streamVersionID + " and nodeid=" + nodeID
					+ ")");
			while (result.next()) {
				linkNames.add(result.getString("linkname"));
			}
		} catch (DBConnectionPoolException e1) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
		} catch (SQLException e2) {
			throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
		} finally {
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
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ign) {
				}
			}
		}

		return linkNames;
	}

}
