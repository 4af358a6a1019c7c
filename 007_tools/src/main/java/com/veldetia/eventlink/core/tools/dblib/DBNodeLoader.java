/*
 * Fetches one node's package set from the EventLink database and writes it to disk, and also
 * offers several single-value lookups on nodes. loadNode is the main path. It turns stream name,
 * stream version and node name into version IDs with getVersionIDs and gets the node's library IDs
 * with getLibraryIDs. It then turns each ID into a package key and passes it to the configuration,
 * application or library loader, each given a cfg, app or lib subfolder of the target directory.
 * The two query helpers use the caller's connection and leave it open, while the other getters
 * each borrow and close their own pooled connection.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for loading configurations, applications and libraries to a corresponding directories.
 *
 */
public class DBNodeLoader
{

   
   
  /**
   * Loads a specific APP, CFG and LIB (with all libraries) package from a resent version.
   *
   * @param targetDir target directory to where to save the packages (can include path like "C:\nms-installer")
   * @param streamName stream name
   * @param streamVersion stream version
   * @param nodeName node name 
   */
  public DBStruct loadNode(String targetDir, String streamName, int streamVersion, String nodeName) throws DBException
  {
      
    // Declared outside the try so the finally block can close it even when a helper or loader
    // throws; in that case no partly filled struct is returned.
    Connection conn = null;
    DBLibraryLoader libLoader =  new DBLibraryLoader();
    DBStruct app = null;
    DBStruct cfg = null;
    // The result holds a "Cfg" entry, an "App" entry and one "Libs" entry per library package.
    DBStruct struct = null;

    try 
    {
      // Get connection
      conn = DBConnectionPoolManager.getConnection (DB.poolID);
      struct = new DBStruct();
      
      // Shares the connection with the library query below. If no node matches, the DBException
      // raised there passes straight out, because only pool errors are caught in this method.
      DBStruct ids = getVersionIDs(conn, streamName, streamVersion, nodeName);
      List<Integer> libs = getLibraryIDs(conn, ids.getInt("nodeVersionID"));
        
      DBPackageLoader loader = new DBPackageLoader();
      DBConfigurationLoader cfgLoader = new DBConfigurationLoader();      

      // A package key carries Name and the four version parts, and for libraries also StringKey.
      // The configuration is loaded for every node; the application is not.
      DBStruct key = loader.loadPackageKey(conn, "cfg", ids.getInt("cfgVersionID"));
      cfg = cfgLoader.loadConfiguration(targetDir + File.separator + "cfg", key.getString("Name"), key.getInt("VersionMajor"), key.getInt("VersionMinor"), key.getInt("VersionDefect"), key.getString("VersionPatch"));          

      // An application version ID of 0 means the node has no application, so app stays null and is
      // still passed to addStruct under "App" below.
      if (ids.getInt("appVersionID") != 0) {
          DBApplicationLoader appLoader = new DBApplicationLoader();
          key = loader.loadPackageKey(conn, "app", ids.getInt("appVersionID"));
          app = appLoader.loadApplication(targetDir + File.separator + "app", key.getString("Name"), key.getInt("VersionMajor"), key.getInt("VersionMinor"), key.getInt("VersionDefect"), key.getString("VersionPatch"));          
      }
      
      // Libraries are loaded in the order the database returned their IDs; an empty list adds no
      // "Libs" entries.
      for (int i=0; i< libs.size(); i++) {
          key = loader.loadPackageKey(conn, "lib", libs.get(i).intValue());          
          // Each library gets its own folder under lib, named by its StringKey. For example,
          // target "C:\inst" and key "core" give "C:\inst\lib\core" on Windows.
          String libDir = targetDir + File.separator + "lib" + File.separator + key.getString("StringKey"); 
          DBStruct lib = libLoader.loadLibrary(libDir, key.getString("Name"), key.getInt("VersionMajor"), key.getInt("VersionMinor"), key.getInt("VersionDefect"), key.getString("VersionPatch"));
          // Records the folder on the returned struct so callers know where each library was
          // written.
          lib.setString("TargetDir", libDir);
          struct.addStruct("Libs", lib);
      }    


      struct.addStruct("App", app);
      struct.addStruct("Cfg", cfg);

    } 
    catch (DBConnectionPoolException e) 
    {
      // Only a failure to borrow a connection is translated here; a DBException from the helpers
      // or loaders propagates unchanged.
      throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
    }
    finally 
    {
      if(conn != null)
      {
        // Close errors are ignored so they cannot replace the returned struct or an exception
        // already leaving the method.
        try { conn.close(); } catch (SQLException e2){}
      }
    }
      
     
    return struct;
  }
  
  /**
   * Get node info from EL_NODES table  
   */
  public DBStruct getVersionIDs(Connection conn, String streamName, int streamVersion, String nodeName) throws DBException
  {                   
    DBStruct struct = new DBStruct();
    // Joins streams to their versions and versions to nodes, so a row exists only when the stream
    // name, the version number within that stream and the node name all match.
    String sql = "select en.AppVersionID as AppVersionID, en.CfgVersionID as CfgVersionID, en.NodeVersionID as NodeVersionID from el_streams es, el_stream_versions esv, el_nodes en where es.Name=? and esv.StreamVersion=? and en.Name=? and es.StreamID=esv.StreamID and esv.StreamVersionID=en.StreamVersionID";
    ResultSet result = null;
    PreparedStatement pstmt = null;
    
    try {

      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1,streamName);
      pstmt.setInt(2,streamVersion);
      pstmt.setString(3,nodeName);
        
      result = pstmt.executeQuery();
      // No row means that stream, version and node combination does not exist. This DBException is
      // not a SQLException, so it skips the catch below and reaches the caller with its own
      // message.
      if( !result.next() )
        throw new DBException(new ELMessage("SYSTEMTOOLS58040",streamName,""+streamVersion, nodeName));
        
      // Only the first matching row is read. A SQL NULL comes back from getInt as 0, which
      // loadNode treats as "no application".
      struct.setInt("CfgVersionID", result.getInt("CfgVersionID"));
      struct.setInt("AppVersionID", result.getInt("AppVersionID"));
      struct.setInt("NodeVersionID", result.getInt("NodeVersionID"));
        
    }
    catch (SQLException e) {
        throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
    } finally {
      // The result set is closed before its statement; the connection belongs to the caller and
      // stays open.
      if (result != null) {
          try { result.close(); } catch (SQLException ex) {}
      }
      if (pstmt != null) {
          try { pstmt.close(); } catch (SQLException ex) {}
      }
    }              
    
    return struct;
  }  
  
  
  /**
   * Get version ids of node's libraries from EL_LIBS_IN_NODES table  
   */
  public List<Integer> getLibraryIDs(Connection conn, int nodeVersionID) throws DBException
  {              
      // Link table between node versions and library versions; each matching row gives one library
      // version ID.
      String sql = "select LibVersionID from el_libs_in_nodes where NodeVersionID=?";      
      PreparedStatement pstmt = null;
      ResultSet result = null;
      List<Integer> libs = new ArrayList<Integer>();
      
      try {
          
          pstmt = conn.prepareStatement(sql);
          pstmt.setInt(1, nodeVersionID);
          result = pstmt.executeQuery();
          
          // Collects every matching row; no rows give an empty list, not an error.
          while (result.next()) {
              libs.add(new Integer(result.getInt("LibVersionID")));
          }
            
      }
      catch (SQLException e) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
      } finally {

        if (result != null) {
            try {
                result.close();
            } catch (SQLException ex) {}
        }
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException ex) {}
        }
      } 
      
      return libs;
  }            
  
  /**
   * Get database specific node version id by stream version id and node name
   */
  public int getNodeVersionID(int streamVersionID, String nodeName) throws DBException {
      
      // Same query as getNodeID, but this method returns the NodeVersionID column.
      String sql = "select * from el_nodes where StreamVersionID=? and Name=?";      
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet result = null;
      int nodeVersionID = 0;
      
      try {
          // Get connection
          conn = DBConnectionPoolManager.getConnection (DB.poolID);
          pstmt = conn.prepareStatement(sql);
          pstmt.setInt(1, streamVersionID);
          pstmt.setString(2, nodeName);
          result = pstmt.executeQuery();
          
          // Only the first matching row is used.
          if (result.next()) {
            nodeVersionID = result.getInt("NodeVersionID");
          } else {
              // -1 signals that no node of this name exists in the given stream version; the
              // finally block still closes the resources before the method exits.
              return -1;
          }
              
            
      } 
      catch (DBConnectionPoolException e1) {
          // Pool errors and SQL errors map to two different message codes, the same pair used
          // throughout this class.
          throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));                
      } catch (SQLException e2) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.toString()));
      } finally {

        if (result != null) {
            try {
                result.close();
            } catch (SQLException ex) {}
        }
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException ex) {}
        }
        if(conn != null) {
          try { conn.close(); } catch (SQLException e2){}
        }
      } 
      
      return nodeVersionID;
  }            
  
  
    /**
   * Get database specific node id by stream version id and node name
   */
  public int getNodeID(int streamVersionID, String nodeName) throws DBException {
      
      String sql = "select * from el_nodes where StreamVersionID=? and Name=?";      
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet result = null;
      int nodeID = 0;
      
      try {
          // Get connection
          conn = DBConnectionPoolManager.getConnection (DB.poolID);
          pstmt = conn.prepareStatement(sql);
          pstmt.setInt(1, streamVersionID);
          pstmt.setString(2, nodeName);
          result = pstmt.executeQuery();
          
          if (result.next()) {
            // Same lookup as getNodeVersionID; only the column read differs.
            nodeID = result.getInt("NodeID");
          } else {
              // -1 signals that no node of this name exists in the given stream version.
              return -1;
          }
              
            
      } 
      catch (DBConnectionPoolException e1) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));                
      } catch (SQLException e2) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.toString()));
      } finally {

        if (result != null) {
            try {
                result.close();
            } catch (SQLException ex) {}
        }
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException ex) {}
        }
        if(conn != null) {
          try { conn.close(); } catch (SQLException e2){}
        }
      } 
      
      return nodeID;
  }            
  
   
    
   /**
    * Get database specific node param value by node version id and parameter name
    */
   public String getNodeParamValue(int nodeVersionID, String paramName) throws DBException {
      
      // Parameter rows are keyed by node version ID and parameter name; if several match, only the
      // first is read.
      String sql = "select * from el_node_params where NodeVersionID=? and Parameter=?";      
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet result = null;
      // Starts empty so a missing parameter yields "" rather than null; a row whose Value is SQL
      // NULL still returns null from getString.
      String paramValue = "";
      
      try {
          // Get connection
          conn = DBConnectionPoolManager.getConnection (DB.poolID);
          pstmt = conn.prepareStatement(sql);
          pstmt.setInt(1, nodeVersionID);
          pstmt.setString(2, paramName);
          result = pstmt.executeQuery();
          
          if (result.next()) {
            paramValue = result.getString("Value");
          } 
              
            
      } 
      catch (DBConnectionPoolException e1) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));                
      } catch (SQLException e2) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.toString()));
      } finally {

        if (result != null) {
            try {
                result.close();
            } catch (SQLException ex) {}
        }
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException ex) {}
        }
        if(conn != null) {
          try { conn.close(); } catch (SQLException e2){}
        }
      } 
      
      return paramValue;
  } 
   
    
     /**
   * Get database specific node schedule value by node id
   */
  public String getNodeScheduleValue(int nodeID)  throws DBException {
      
      Statement stmt = null;
      ResultSet result = null;   
      // The setting name is fixed to Schedule and the int node ID is appended to the SQL text, so
      // no parameters are bound.
      String sql = "select * from el_node_settings where Name ='Schedule' and NodeID="+nodeID;      
      Connection conn = null;
      // As in getNodeParamValue, "" is returned when the node has no Schedule row.
      String scheduleValue = "";
      
      try {
          // Get connection
          conn = DBConnectionPoolManager.getConnection (DB.poolID);
          stmt = conn.createStatement();
          
          result = stmt.executeQuery(sql);
          
          // Only the first Schedule row is used if more than one exists.
          if (result.next()) {
            scheduleValue = result.getString("Value");
          } 
      } 
      catch (DBConnectionPoolException e1) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.getMessage()));                
      } catch (SQLException e2) {
          throw new DBException(new ELMessage("SYSTEMTOOLS58002", e2.toString()));
      } finally {

        if (result != null) {
            try {
                result.close();
            } catch (SQLException ex) {}
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException ex) {}
        }
        if(conn != null) {
          try { conn.close(); } catch (SQLException e2){}
        }
      } 

      return scheduleValue;
  }  
   
}
