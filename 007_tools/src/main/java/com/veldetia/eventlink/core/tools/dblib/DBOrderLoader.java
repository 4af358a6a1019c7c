/*
 * Writes network-management orders into el_nm_orders and reads back orders, their per-host status
 * and their phases. The two addOrder overloads build the same insert from either a generic
 * DBStruct or a DBOrder object. Both choose the timestamp function by DB.dbVendor and bind SQL
 * NULL for absent IDs or text. loadStreamOrders pairs every order with every host and attaches any
 * recorded host status; loadOrderPhases and getOrder read details for one order ID. Every method
 * borrows its own pooled connection, closes it with its statement and result set in a finally
 * block, and rethrows pool and SQL errors as DBException.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.structs.DBOrder;
import com.veldetia.eventlink.id.StreamId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements methods for loading and handling orders into NetManagement DB.
 * 
 */
public class DBOrderLoader
{
 
  /**
   * Add order into el_nm_orders table
   * @param order Order to be added
   */
  public void addOrder(DBStruct order) throws DBException
  {    
    Connection conn = null;
    PreparedStatement pstmt = null;
    String insert = "";

    // Oracle and DB2 get SYSDATE; every other vendor gets now(). Either way the database server,
    // not this JVM, stamps ordergivenat.
    if(DB.dbVendor == DB.ORACLE ||DB.dbVendor == DB.DB2) { // Oracle format
	  insert = "insert into el_nm_orders (ordergivenat, username, type, streamid,"+
               " streamversionid, nodeid, parameter1, parameter2, parameter3, info1, info2) values"+
               "(SYSDATE, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    } else { // MySQL format
  	  insert = "insert into el_nm_orders (ordergivenat, username, type, streamid,"+
               " streamversionid, nodeid, parameter1, parameter2, parameter3, info1, info2) values"+
               "(now(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    try 
    {
      // Get connection
      conn = DBConnectionPoolManager.getConnection (DB.poolID);
      // With autocommit off, the insert takes effect only through the explicit commit after
      // executeUpdate.
      conn.setAutoCommit(false);

      pstmt = conn.prepareStatement(insert);
           
	  // Placeholders 1 to 10 follow the column list after ordergivenat: username, type, streamid,
	  // streamversionid, nodeid, parameter1 to parameter3, info1, info2.
	  pstmt.setString(1, order.getString("UserName"));
	  pstmt.setString(2, order.getString("Type"));
	  // -1 in any of the three ID fields stores SQL NULL. For example, StreamID -1 with NodeID 7
	  // inserts NULL for streamid and 7 for nodeid.
	  if (order.getInt("StreamID") == -1) {
        pstmt.setNull(3,Types.INTEGER);
	  } else {
        pstmt.setInt(3,order.getInt("StreamID"));
	  }
	  if (order.getInt("StreamVersionID") == -1) {
        pstmt.setNull(4,Types.INTEGER);
	  } else {
        pstmt.setInt(4,order.getInt("StreamVersionID"));
	  }
	  if (order.getInt("NodeID") == -1) {
        pstmt.setNull(5,Types.INTEGER);
	  } else {
        pstmt.setInt(5,order.getInt("NodeID"));
	  }
      // Text fields are bound as the struct returns them. The info keys are lower-case "info1" and
      // "info2", while the other keys are capitalised.
      pstmt.setString(6, order.getString("Parameter1"));
      pstmt.setString(7, order.getString("Parameter2"));
      pstmt.setString(8, order.getString("Parameter3"));
      pstmt.setString(9, order.getString("info1"));
      pstmt.setString(10, order.getString("info2"));
         
      // Inserts one row per call; the connection is closed in finally whether or not the commit
      // ran.
      pstmt.executeUpdate();
      conn.commit();

    } 
    catch (DBConnectionPoolException e) 
    {
      // Pool and SQL failures keep separate message codes, each carrying the cause's message.
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch (SQLException e2) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally 
    {
      if(pstmt != null)
      {
        // The statement is closed before the connection, and close errors are swallowed so they
        // cannot replace the original outcome.
        try { pstmt.close(); } catch (SQLException e3){}
      }
      if(conn != null)
      {
        try { conn.close(); } catch (SQLException e2){}
      }
    }
  }
  
  
  /**
   * Add order into el_nm_orders table
   * @param order Order to be added
   */
  public void addOrder(DBOrder order) throws DBException
  {    
    Connection conn = null;
    PreparedStatement pstmt = null;
    String insert = "";

    if(DB.dbVendor == DB.ORACLE ||DB.dbVendor == DB.DB2) { // Oracle format
	  insert = "insert into el_nm_orders (ordergivenat, username, type, streamid,"+
               " streamversionid, nodeid, parameter1, parameter2, parameter3, info1, info2) values"+
               "(SYSDATE, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    } else { // MySQL format
  	  insert = "insert into el_nm_orders (ordergivenat, username, type, streamid,"+
               " streamversionid, nodeid, parameter1, parameter2, parameter3, info1, info2) values"+
               "(now(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    try 
    {
      // Get connection
      conn = DBConnectionPoolManager.getConnection (DB.poolID);
      conn.setAutoCommit(false);

      pstmt = conn.prepareStatement(insert);
           
      // Same insert as the DBStruct overload, but read from DBOrder fields. Here an absent stream
      // is a null StreamId rather than -1.
      pstmt.setString(1, order.user);
      pstmt.setString(2, order.type);
      if (order.streamID == null) {
        pstmt.setNull(3,Types.INTEGER);
      } else {
        // The StreamId's boxed value is unwrapped to an int for the bind.
        pstmt.setInt(3,order.streamID.getValue().intValue());
      }
      // Version and node IDs still use -1 as the absent marker.
      if (order.streamVersionID == -1) {
        pstmt.setNull(4,Types.INTEGER);
      } else {
        pstmt.setInt(4,order.streamVersionID);
      }
      if (order.nodeID == -1) {
        pstmt.setNull(5,Types.INTEGER);
      } else {
        pstmt.setInt(5,order.nodeID);
      }
      
      // Each optional text field is bound as a VARCHAR NULL when it is null. For example,
      // parameter1 "x" with parameter2 null stores "x" and NULL.
      if (order.parameter1 == null){
        pstmt.setNull(6,Types.VARCHAR);
      } else {
        pstmt.setString(6, order.parameter1);
      }

      if (order.parameter2 == null){
        pstmt.setNull(7,Types.VARCHAR);
      } else {
        pstmt.setString(7, order.parameter2);
      }

      if (order.parameter3 == null){
        pstmt.setNull(8,Types.VARCHAR);
      } else {
        pstmt.setString(8, order.parameter3);
      }

      if (order.info1 == null){
        pstmt.setNull(9,Types.VARCHAR);
      } else {
        pstmt.setString(9, order.info1);
      }       

      if (order.info2 == null){
        pstmt.setNull(10,Types.VARCHAR);
      } else {
        pstmt.setString(10, order.info2);    
      } 

      // Commits the single insert on the connection whose autocommit was turned off above.
      pstmt.executeUpdate();
      conn.commit();

    } 
    catch (DBConnectionPoolException e) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch (SQLException e2) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally 
    {
      if(pstmt != null)
      {
        try { pstmt.close(); } catch (SQLException e3){}
      }
      if(conn != null)
      {
        try { conn.close(); } catch (SQLException e2){}
      }
    }
  }
  
  
  
  /**
   * Load stream orders from el_nm_orders table and their host based status from el_nm_host_orders table.
   */
  public List<DBStruct> loadStreamOrders() throws DBException
  {
    Connection conn = null;
    Statement stmt  = null;
    ResultSet result = null;
    List<DBStruct> orders = new ArrayList<DBStruct>();    
    
    try 
    {
      // Get connection
      conn = DBConnectionPoolManager.getConnection (DB.poolID);                                
      
      stmt = conn.createStatement(); 
                         
      // The inner query has no join condition, so it pairs every order with every host: 3 orders
      // and 2 hosts give 6 rows, and distinct drops repeated pairs.
      String select = "select hhost, ho.status, oid, otype, ostreamid, streamname, onodeid, nodename "+
                      "from (select distinct h.host as hhost, o.orderid as oid, o.type as otype, o.streamid as ostreamid, o.info1 as streamname, o.nodeid as onodeid, o.info2 as nodename from el_nm_orders o, el_hosts h) ";                             
                      
      // Only Oracle takes the subquery without an alias; every other vendor, DB2 included, gets
      // the alias "foo" with qualified column names.
      if(DB.dbVendor == DB.ORACLE) { // Oracle format
        // The left join keeps order/host pairs with no el_nm_host_orders row, and their status is
        // null. Rows are sorted by order ID.
        select += "left join el_nm_host_orders ho on oid = ho.orderid and hhost = ho.host order by oid";
      }else{ // MySQL format
        select += "as foo left join el_nm_host_orders ho on foo.oid = ho.orderid and foo.hhost = ho.host order by oid";
      }
      
      result = stmt.executeQuery(select);
      
      // Builds one DBStruct per order/host pair, so the same order appears once for each host.
      while (result.next())
      {
        DBStruct order = new DBStruct();
        order.setString("host",result.getString("hhost"));
        order.setString("status",result.getString("status"));
        order.setInt("orderID",result.getInt("oid"));
        order.setString("type",result.getString("otype"));
        // getInt turns a NULL stream or node ID into 0.
        order.setInt("streamID",result.getInt("ostreamid"));
        // info1 and info2 are aliased as streamname and nodename in the query but stored back
        // under their column keys.
        order.setString("info1",result.getString("streamname"));
        order.setInt("nodeID",result.getInt("onodeid"));
        order.setString("info2",result.getString("nodename"));

        orders.add(order);      
      }

    } 
    catch (DBConnectionPoolException e) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch (SQLException e2) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally 
    {
      if(result != null)
      {
        try { result.close(); } catch (SQLException e3){}
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch (SQLException e3){}
      }
      if(conn != null)
      {
        try { conn.close(); } catch (SQLException e2){}
      }
    }

    return orders;
  }
  
  
  /**
   * Load an order's phases from el_nm_order_phases table
   * @param orderID Order to be checked
   */
  public List<DBStruct> loadOrderPhases(int orderID) throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    List<DBStruct> phases = new ArrayList<DBStruct>();    

    try 
    {
      // Get connection
      conn = DBConnectionPoolManager.getConnection (DB.poolID);                                
      
      stmt = conn.createStatement(); 

      // Phases are sorted by host and then phase ID, so each host's phases are grouped in ID
      // order. The int orderID is appended to the SQL text.
      result = stmt.executeQuery("select phaseid, host, type, status, progressinfo, info1, info2, targetid, parameter1, parameter2, parameter3 from el_nm_order_phases where orderid="+orderID+" order by host, phaseid");
      
      while (result.next())
      {
        DBStruct orderPhase = new DBStruct();
        // The requested order ID is copied into each phase rather than read from the row.
        orderPhase.setInt("orderID",orderID);
        orderPhase.setInt("phaseID",result.getInt("phaseid"));
        orderPhase.setString("host",result.getString("host"));
        orderPhase.setString("type",result.getString("type"));
        orderPhase.setString("status",result.getString("status"));
        orderPhase.setString("progressInfo",result.getString("progressinfo"));
        // Column info1 is stored under the key "info", while info2 keeps its own name.
        orderPhase.setString("info",result.getString("info1"));
        orderPhase.setString("info2",result.getString("info2"));        
        orderPhase.setString("targetID",result.getString("targetid"));
        orderPhase.setString("parameter1",result.getString("parameter1"));
        orderPhase.setString("parameter2",result.getString("parameter2"));
        orderPhase.setString("parameter3",result.getString("parameter3"));
        
        phases.add(orderPhase);      
      }

    } 
    catch (DBConnectionPoolException e) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch (SQLException e2) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally 
    {
      if(result != null)
      {
        try { result.close(); } catch (SQLException e3){}
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch (SQLException e3){}
      }
      if(conn != null)
      {
        try { conn.close(); } catch (SQLException e2){}
      }
    }

    return phases;
  }
  
    
  
  /**
   * Get order from el_nm_orders table
   * @param orderID Order to be returned
   */
  public DBOrder getOrder(int orderID) throws DBException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet result = null;
    
    // Created before the query but returned only when a row is found.
    DBOrder order = new DBOrder();    
    
    try 
    {
      // Get connection
      conn = DBConnectionPoolManager.getConnection (DB.poolID);                                
      
      stmt = conn.createStatement(); 

      result = stmt.executeQuery("select * from el_nm_orders where orderid="+orderID);
      
      // Only the first row is read. With no row, null is returned after the finally block has
      // closed everything.
      if (result.next())
      {
        order.orderID = orderID;
        order.type = result.getString("type");
        // getInt reads a NULL streamid as 0, and that value is still wrapped in a StreamId, so
        // streamID is never null here.
        order.streamID = new StreamId(result.getInt("streamid"));
        // NULL node and version IDs likewise come back as 0, not the -1 that addOrder maps to
        // NULL.
        order.nodeID = result.getInt("nodeid");
        order.streamVersionID = result.getInt("streamversionid");
        order.parameter1 = result.getString("parameter1");
        order.parameter2 = result.getString("parameter2");
        order.parameter3 = result.getString("parameter3");
        order.info1 = result.getString("info1");
        order.info2 = result.getString("info2");              
              
      } else {
        // no order found
        return null;
      }

    } 
    catch (DBConnectionPoolException e) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
    }
    catch (SQLException e2) 
    {
      throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.getMessage()));
    }
    finally 
    {
      if(result != null)
      {
        try { result.close(); } catch (SQLException e3){}
      }
      if(stmt != null)
      {
        try { stmt.close(); } catch (SQLException e3){}
      }
      if(conn != null)
      {
        try { conn.close(); } catch (SQLException e2){}
      }
    }

    // On success, the order holds every column read above.
    return order;
  }
  
  

}
