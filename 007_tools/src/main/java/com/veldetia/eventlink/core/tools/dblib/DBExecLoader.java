/*
 * Reads stream and execution-node state from the stream log tables and writes one stream's last
 * start time. Each call takes a pooled connection from DB.poolID and closes it in its finally
 * block. The list-returning methods copy each matching row into a new DBStreamLog or DBNode and
 * return an empty list when nothing matches. Connection-pool failures and SQL failures are each
 * rethrown as a DBException carrying its own message key. getStreamVersionID combines lookups from
 * DBStreamLoader with a query of its own to turn a stream name into a version ID.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.structs.DBNode;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStreamLog;
import com.veldetia.eventlink.id.StreamId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBExecLoader
{

  public DBExecLoader()
  {
  }

  /**
   * Returns only streams whose current version ID is above zero, so a row with ID 0 or below is
   * left out. Columns are read by label, which JDBC matches without regard to case, so "StreamID"
   * finds l.streamid.
   */
  public List<DBStreamLog> loadMonitoredStreams() throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    List<DBStreamLog> monitoredStreams = new ArrayList<DBStreamLog>();
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      stmt = conn.createStatement();
      result = stmt.executeQuery("select l.streamid, l.currentstreamversion, l.currentstreamversionid from el_stream_log l where l.currentstreamversionid > 0");
      while(result.next())
      {
        DBStreamLog stream = new DBStreamLog();
        stream.streamID = new StreamId(result.getInt("StreamID"));
        stream.currentStreamVersion = result.getInt("CurrentStreamVersion");
        stream.currentStreamVersionID = result.getInt("CurrentStreamVersionID");
        monitoredStreams.add(stream);
      }
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      // Resources close in reverse order of opening. Each close swallows its own SQLException, so
      // a failure there cannot hide an exception already thrown from the try block, and the later
      // closes still run.
      if(result != null)
      {
        try { result.close(); } catch(SQLException ignore) { }
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
    return monitoredStreams;
  }

  /**
   * Lists the active nodes (activenode=1) of one stream. The join with el_stream_log gives every
   * node that stream's current version ID, and streamName stays unset. An unknown stream ID yields
   * an empty list.
   */
  public List<DBNode> loadExecNodes(StreamId streamID) throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    List<DBNode> nodeVector = new ArrayList<DBNode>();
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      stmt = conn.createStatement();
      result = stmt.executeQuery("select nodeid, name, host, status, s.currentstreamversionid from el_node_log n, el_stream_log s where activenode=1 and n.streamid = s.streamid and n.streamid=" + streamID.getValue());
      while(result.next())
      {
        DBNode node = new DBNode();
        node.nodeID = result.getInt("nodeID");
        node.name = result.getString("name");
        node.host = result.getString("host");
        node.status = result.getString("status");
        node.streamVersionID = result.getInt("currentstreamversionid");
        nodeVector.add(node);
      }
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      if(result != null)
      {
        try { result.close(); } catch(SQLException ignore) { }
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
    return nodeVector;
  }

  /**
   * Lists the active nodes of all streams, joining el_streams to fill streamName. Unlike the
   * single-stream overload, it does not set streamVersionID.
   */
  public List<DBNode> loadExecNodes() throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    List<DBNode> nodeVector = new ArrayList<DBNode>();
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      stmt = conn.createStatement();
      result = stmt.executeQuery("select nl.nodeid, nl.name, nl.host, nl.status, s.name as streamname from el_node_log nl, el_streams s where nl.streamid = s.streamid and nl.activenode=1");
      while(result.next())
      {
        DBNode node = new DBNode();
        node.nodeID = result.getInt("nodeID");
        node.name = result.getString("name");
        node.host = result.getString("host");
        node.status = result.getString("status");
        node.streamName = result.getString("streamname");
        nodeVector.add(node);
      }
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      if(result != null)
      {
        try { result.close(); } catch(SQLException ignore) { }
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
    return nodeVector;
  }

  /**
   * Returns the same rows as the no-argument overload, narrowed to nodes whose status equals the
   * given value exactly.
   */
  public List<DBNode> loadExecNodes(String status) throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    List<DBNode> nodeVector = new ArrayList<DBNode>();
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      PreparedStatement pstmt = conn.prepareStatement("select nl.nodeid, nl.name, nl.host, nl.status, s.name as streamname from el_node_log nl, el_streams s where nl.streamid=s.streamid and nl.activenode=1 and nl.status=?");
      // The prepared statement is also held in stmt so that the shared finally block closes it.
      stmt = pstmt;
      pstmt.setString(1, status);
      result = pstmt.executeQuery();
      while(result.next())
      {
        DBNode node = new DBNode();
        node.nodeID = result.getInt("nodeID");
        node.name = result.getString("name");
        node.host = result.getString("host");
        node.status = result.getString("status");
        node.streamName = result.getString("streamname");
        nodeVector.add(node);
      }
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      if(result != null)
      {
        try { result.close(); } catch(SQLException ignore) { }
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
    return nodeVector;
  }

  /**
   * Stamps LastStartSystem on the stream's log row with the current time, as converted by DBDate.
   * The row changes only while its version and version ID still equal the values passed in. If
   * another version has become current, zero rows match, and the call still returns without error
   * because the update count is not checked. Example: passing version 3 with ID 42 while the log
   * holds version 4 leaves the row untouched.
   */
  public void setStreamLastStartSystem(StreamId streamID, int currentStreamVersion, int currentStreamVersionID) throws DBException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    String sql = "update el_stream_log set LastStartSystem=? where StreamID=? and currentStreamVersion=? and currentStreamVersionID=?";
    try
    {
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      pstmt = conn.prepareStatement(sql);
      DBDate time = new DBDate(new java.util.Date());
      pstmt.setTimestamp(1, time.getSystem());
      pstmt.setInt(2, streamID.getValue().intValue());
      pstmt.setInt(3, currentStreamVersion);
      pstmt.setInt(4, currentStreamVersionID);
      pstmt.executeUpdate();
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally
    {
      if(pstmt != null)
      {
        try { pstmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
  }

  /**
   * Turns a stream name into a version ID in up to three steps. A negative stream ID from
   * DBStreamLoader is returned unchanged, so callers get that value instead of a version ID.
   * Otherwise the current version ID is returned if it is above zero. Failing that, the method
   * looks up the highest StreamVersion in el_stream_versions and fetches its ID. Example: stream 7
   * with current version ID 0 and versions 1 to 3 on file resolves to the ID of version 3.
   */
  public int getStreamVersionID(String name) throws DBException
  {
    DBStreamLoader streamLoader = new DBStreamLoader();
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    int streamID = 0;
    int streamVersionID = 0;
    int streamVersion = 0;
    try
    {
      // The connection is taken before the loader calls, so the early returns below still pass
      // through the finally block that closes it.
      conn = DBConnectionPoolManager.getConnection(DB.poolID);
      streamID = streamLoader.getStreamID(name);
      if(streamID < 0)
        return streamID;
      streamVersionID = streamLoader.getCurrentVersion(new StreamId(streamID)).streamVersionID;
      if(streamVersionID > 0)
        return streamVersionID;

      String select = "select MAX(StreamVersion) from el_stream_versions where StreamID="+streamID;
      stmt = conn.createStatement();
      result = stmt.executeQuery(select);
      // MAX over no rows gives a single NULL row, which getInt reads as 0, so a stream with no
      // versions asks the loader for version 0.
      if(result.next())
        streamVersion = result.getInt(1);
      streamVersionID = streamLoader.getStreamVersionID(streamID, streamVersion);
    }
    catch(DBConnectionPoolException e1)
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));
    }
    catch(SQLException e2)
    {
      // Unlike the other handlers, this one uses toString(), so the message includes the exception
      // class name as well as its text.
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.toString()));
    }
    finally
    {
      if(result != null)
      {
        try { result.close(); } catch(SQLException ignore) { }
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch(SQLException ignore) { }
      }
      if(conn != null)
      {
        try { conn.close(); } catch(SQLException ignore) { }
      }
    }
    return streamVersionID;
  }
}
