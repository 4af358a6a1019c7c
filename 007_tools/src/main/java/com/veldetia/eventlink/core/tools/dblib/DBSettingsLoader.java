/*
 * Works on per-node data through its own connection, taken from the pool registered under
 * DB.poolID and closed before each method returns. setNodeSetting stores or removes one named
 * setting of a node. checkNode ensures that the node belongs to a stream version of the given
 * stream. Pool failures become DBException SYSTEMTOOLS58001, and SQL failures become
 * SYSTEMTOOLS58002.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.id.StreamId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class DBSettingsLoader {

  /**
   * A null or empty value deletes the setting. Any other value updates the existing row, or
   * inserts one when nothing was updated. All statements run in one transaction that is committed
   * only when every step succeeds.
   */
  public void setNodeSetting(StreamId streamID, int nodeID, String name, String value) throws DBException {

    Connection conn = null;
    PreparedStatement pstmt = null;
    String insert = "insert into el_node_settings (nodeid, name, streamid, username, modificationtime,value) values(?, ?, ?, ?, ?, ?)";
    String delete = "delete from el_node_settings where NodeID = ? and Name = ?";
    String update = "update el_node_settings set value = ? where NodeID = ? and Name = ?";

    try {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      conn.setAutoCommit(false);

      if (value == null || "".equals(value)) {
        pstmt = conn.prepareStatement(delete);
        pstmt.setInt(1, nodeID);
        pstmt.setString(2, name);
        pstmt.executeUpdate();
      } else {
        // The update changes only the value, so the user name, stream ID and time recorded by the
        // original insert stay as they were.
        pstmt = conn.prepareStatement(update);

        pstmt.setString(1, value);
        pstmt.setInt(2, nodeID);
        pstmt.setString(3, name);
        int retVal = pstmt.executeUpdate();

        // An update count of 0 means no row exists yet for this node and name.
        if (retVal == 0) {
          // The update statement is closed before the variable is reused, because the finally
          // block closes only the statement last assigned.
          pstmt.close();
          pstmt = conn.prepareStatement(insert);
          pstmt.setInt(1, nodeID);
          pstmt.setString(2, name);
          pstmt.setInt(3, streamID.getValue().intValue());
          // The inserted row records the operating-system user running this process and the
          // current time.
          String username = System.getProperty("user.name");
          pstmt.setString(4, username);
          pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
          pstmt.setString(6, value);
          pstmt.executeUpdate();
        }
      }
      conn.commit();
    } catch (DBConnectionPoolException e) {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    } catch (SQLException e) {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
    } finally {
      if (pstmt != null) {
        try {
          pstmt.close();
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
  }

  /**
   * Counts the nodes with this ID in stream versions of the given stream whose deleted column is
   * '0'. A count of zero throws SYSTEMTOOLS53037 with the node ID; otherwise the method returns
   * normally.
   */
  public void checkNode(StreamId streamID, int nodeID) throws DBException {

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet result = null;
    String query = "select count(*) as matches from el_stream_versions sv, el_nodes n where sv.streamversionid = n.streamversionid and sv.streamid=? and n.nodeid=? and sv.deleted = '0'";

    try {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      pstmt = conn.prepareStatement(query);
      pstmt.setInt(1, streamID.getValue().intValue());
      pstmt.setInt(2, nodeID);
      result = pstmt.executeQuery();
      // A count query always returns one row, so this loop runs exactly once.
      while (result.next()) {
        if (result.getInt("matches") == 0) {
          throw new DBException(new ELMessage("SYSTEMTOOLS53037", "" + nodeID));
        }
      }
    } catch (DBConnectionPoolException e) {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    } catch (SQLException e) {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
    } finally {
      if (result != null) {
        try {
          result.close();
        } catch (SQLException ign) {
        }
      }
      if (pstmt != null) {
        try {
          pstmt.close();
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
  }
}
