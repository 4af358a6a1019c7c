/*
 * Reads one stored stream version from the database and builds it into a nested DBStruct tree.
 * loadStreamConfig finds the version row by stream name and version number and fills the top-level
 * fields. On the same open connection it then calls the protected loaders in turn to add nodes,
 * stream settings, stream parameters and groups. Each node in turn gets its configuration,
 * application, settings, links, libraries, scalability data and parameters. The streamVersionID
 * field is shared state: loadStreamConfig sets it and loadNodeLinks reads it, so links load
 * correctly only after loadStreamConfig has set it. SQL and pool failures during loadStreamConfig
 * reach the caller as DBException.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Class that is used for loading saved stream configuration from database into the DBStruct structure.
 **/
public class DBStreamConfigLoader {

  /**
   * Version row ID of the stream being loaded, set by loadStreamConfig and read by loadNodeLinks
   * to keep links inside that version. Two concurrent loads on one instance would overwrite each
   * other's value.
   */
  private int streamVersionID;

  /**
   * Load all configuration necessary for running stream of particular version.
   *
   * @param streamName Name of the stream
   * @param streamVersion Stream version
   * @return All stream configuration loaded into DBStruct.
   * @throws DBException
   */
  public DBStruct loadStreamConfig( String streamName, int streamVersion )
      throws DBException {

    // Start as null so the finally block closes only the resources that were actually opened
    // before a failure.
    Connection conn = null;
    ResultSet result = null;
    PreparedStatement stmt = null;
    // Joins each version row to its stream so that the stream name can be used for lookup and
    // returned as StreamName.
    String sql = "select esv.StreamVersionID as StreamVersionID, "
        + "es.Name as StreamName, esv.StreamID as StreamID, "
        + "esv.StreamVersion as StreamVersion, esv.DefaultHost as DefaultHost, "
        + "esv.Description as Description, esv.UserName as UserName, "
        + "esv.ModificationTime as ModificationTime, "
        + "esv.PreviousVersion as PreviousVersion "
        + "from el_stream_versions esv, el_streams es "
        + "where esv.StreamID=es.StreamID and es.Name=? "
        + "and esv.StreamVersion=?";

    try {

      conn = DBConnectionPoolManager.getConnection( DB.poolID );
      stmt = conn.prepareStatement( sql );
      stmt.setString( 1, streamName );
      stmt.setInt( 2, streamVersion );
      result = stmt.executeQuery();
      // No matching row means the name or version does not exist; the message carries both values.
      // If several rows match, only the first is used.
      if( !result.next() ) {

        throw new DBException( 
            new ELMessage( "SYSTEMTOOLS58029", streamName, 
                String.valueOf( streamVersion ) ) );
      }
      
      DBStruct struct = new DBStruct();
      // Stored before the loaders run, because the nodes and groups are keyed by this ID and
      // loadNodeLinks reads the field.
      streamVersionID = result.getInt( "StreamVersionID" );
      struct.setString( "Name", result.getString( "StreamName" ) );
      struct.setString( "Description", result.getString( "Description" ) );
      struct.setInt( "StreamVersion", result.getInt( "StreamVersion" ) );
      struct.setString( "DefaultHost", result.getString( "DefaultHost" ) );
      struct.setString( "UserName", result.getString( "UserName" ) );
      struct.setDate( "ModificationTime",
          result.getTimestamp( "ModificationTime" ) );
      loadNodes( conn, streamVersionID, struct );
      // Stream settings are keyed by StreamID, taken from the same row, rather than by version.
      // They are therefore shared by all versions of the stream.
      loadStreamSettings( conn, result.getInt( "StreamID" ), struct );
      loadStreamParams( conn, streamVersionID, struct );
      loadGroups( conn, streamVersionID, struct );
      return struct;

    } 
    catch( DBConnectionPoolException e ) {

      throw new DBException( new ELMessage( "SYSTEMTOOLS58001", 
          e.toString() ) );
    } 
    catch( SQLException e ) {

      throw new DBException( new ELMessage( "SYSTEMTOOLS58002", 
          e.toString() ) );
    } 
    finally {

      // Closes the result, then the statement, then the connection. Close errors are swallowed so
      // that they cannot replace the returned struct or the exception already being thrown.
      if( result != null ) {

        try {
          result.close();
        } 
        catch( SQLException ignore ) {
          ;
        }
      }
      if( stmt != null ) {

        try {
          stmt.close();
        } 
        catch( SQLException ignore ) {
          ;
        }
      }
      if( conn != null ) {

        try {
          conn.close();
        } 
        catch( SQLException ignore ) {
          ;
        }
      }
    }
  }

  /**
   * This method is used by loadStreamConfig( String, int ) method. It can be
   * overwritten if you are not satisfied by its default implementation.
   *
   * Method for loading nodes from particular stream version.
   *
   * Creates 'Nodes' substructure into supplied struct. Loads 'Settings' into
   * 'Nodes' substructure. Loads 'Links' into 'Nodes' substructure. Loads 'Libs'
   * into 'Nodes' substructure. Loads node parameters into 'Nodes' substructure
   * (uses DBPackageLoader.loadParams() method).
   *
   * Supplied struct is formatted the following way:
   *
   * <pre>
   *  &lt;StreamConfig&gt;
   *    &lt;Nodes&gt;
   *      &lt;Name&gt;..&lt;/Name&gt;
   *      &lt;Host&gt;..&lt;/Host&gt;
   *      &lt;Description&gt;..&lt;/Description&gt;
   *      &lt;SourceID&gt;..&lt;/SourceID&gt;
   *      &lt;DestinationID&gt;..&lt;/DestinationID&gt;
   *      &lt;UserName&gt;..&lt;/UserName&gt;
   *      &lt;ModificationTime&gt;..&lt;/ModificationTime&gt;
   *      &lt;NodeType&gt;..&lt;/NodeType&gt;
   *      &lt;NodeFlags&gt;..&lt;/NodeFlags&gt;
   *      &lt;Scalability&gt;
   *        &lt;Scalability&gt;..&lt;/Scalability&gt;
   *        &lt;ScalabilityHashFields&gt;..&lt;/ScalabilityHashFields&gt;
   *        &lt;NumberOfProcesses&gt;..&lt;/NumberOfProcesses&gt;
   *      &lt;/Scalability&gt;
   *      &lt;Cfg&gt;
   *        &lt;Name&gt;..&lt;/Name&gt;
   *        &lt;VersionMajor&gt;..&lt;/VersionMajor&gt;
   *        &lt;VersionMinor&gt;..&lt;/VersionMinor&gt;
   *        &lt;VersionDefect&gt;..&lt;/VersionDefect&gt;
   *        &lt;VersionPatch&gt;..&lt;/VersionPatch&gt;
   *      &lt;/Cfg&gt;
   *      &lt;App&gt;
   *        &lt;Name&gt;..&lt;/Name&gt;
   *        &lt;VersionMajor&gt;..&lt;/VersionMajor&gt;
   *        &lt;VersionMinor&gt;..&lt;/VersionMinor&gt;
   *        &lt;VersionDefect&gt;..&lt;/VersionDefect&gt;
   *        &lt;VersionPatch&gt;..&lt;/VersionPatch&gt;
   *      &lt;/App&gt;
   *      &lt;Settings&gt;
   *        &lt;Name&gt;..&lt;/Name&gt;
   *        &lt;UserName&gt;..&lt;/UserName&gt;
   *        &lt;ModificationTime&gt;..&lt;/ModificationTime&gt;
   *        &lt;Value&gt;..&lt;/Value&gt;
   *      &lt;/Settings&gt;
   *      &lt;Links&gt;
   *        &lt;LinkName&gt;..&lt;/LinkName&gt;
   *        &lt;WritingNodeName&gt;..&lt;/WritingNodeName&gt;
   *        &lt;LinkCopyNumber&gt;..&lt;/LinkCopyNumber&gt;
   *        &lt;RemoveLink&gt;..&lt;/RemoveLink&gt;
   *        &lt;Direction&gt;..&lt;/Direction&gt;
   *        &lt;UserName&gt;..&lt;/UserName&gt;
   *        &lt;ModificationTime&gt;..&lt;/ModificationTime&gt;
   *        &lt;Type&gt;..&lt;/Type&gt;
   *      &lt;/Links&gt;
   *      &lt;Libs&gt;
   *        &lt;Name&gt;..&lt;/Name&gt;
   *        &lt;VersionMajor&gt;..&lt;/VersionMajor&gt;
   *        &lt;VersionMinor&gt;..&lt;/VersionMinor&gt;
   *        &lt;VersionDefect&gt;..&lt;/VersionDefect&gt;
   *        &lt;VersionPatch&gt;..&lt;/VersionPatch&gt;
   *      &lt;/Libs&gt;
   *    &lt;/Nodes&gt;
   *  &lt;/StreamConfig&gt;
   * </pre>
   *
   * @param conn Existing connection to the database
   * @param streamVersionID Table ID from el_stream_versions table
   * @param struct DBStruct format to load configuration into
   * @throws SQLException
   */
  protected void loadNodes( Connection conn, int streamVersionID, 
      DBStruct struct )
      throws SQLException {

    // Selects every node of the version except the two excluded NodeType values. The version ID is
    // an int, so concatenating it yields a plain numeric literal.
    String sql = "select * from el_nodes "
        + "where NodeType not in ('              s ', "
        + "'               r') and StreamVersionID=" + streamVersionID;

    String appSql = "select AppName, AppVersionMajor, AppVersionMinor, "
        + "AppVersionDefect, AppVersionPatch from el_applications "
        + "where AppName is not null and AppVersionID=?";

    String cfgSql = "select CfgName, CfgVersionMajor, CfgVersionMinor, "
        + "CfgVersionDefect, CfgVersionPatch from el_configurations "
        + "where CfgName is not null and CfgVersionID=?";


    Statement stmt = conn.createStatement();
    PreparedStatement pstmt = null;
    ResultSet detailResult = null;
    ResultSet result = stmt.executeQuery( sql );

    // One package loader is reused to load the parameters of every node.
    DBPackageLoader loader = new DBPackageLoader();
    while( result.next() ) {

      DBStruct node = new DBStruct();

      // Id holds NodeVersionID, the same key later used for links, libraries and parameters.
      node.setLong( "Id", result.getLong( "NodeVersionID" ) );
      node.setString( "Name", result.getString( "Name" ) );
      node.setString( "Host", result.getString( "Host" ) );
      node.setString( "Description", result.getString( "Description" ) );
      node.setString( "SourceID", result.getString( "SourceID" ) );
      node.setString( "DestinationID", result.getString( "DestinationID" ) );
      node.setString( "UserName", result.getString( "UserName" ) );
      node.setDate( "ModificationTime", 
          result.getTimestamp( "ModificationTime" ) );
      node.setString( "NodeType", result.getString( "NodeType" ) );
      node.setString( "NodeFlags", result.getString( "NodeFlags" ) );

      // getInt returns 0 for SQL NULL, so a node with no configuration, whether NULL or 0, skips
      // the lookup.
      if( result.getInt( "CfgVersionID" ) != 0 ) {

        // A fresh prepared statement is opened for each lookup and closed before the next one, so
        // at most one is open at a time. If no row matches, Cfg is simply left out.
        pstmt = conn.prepareStatement( cfgSql );
        pstmt.setInt( 1, result.getInt( "CfgVersionID" ) );
        detailResult = pstmt.executeQuery();
        if( detailResult.next() ) {

          DBStruct cfg = new DBStruct();
          // The prefix selects the column names, e.g. "Cfg" reads CfgName and CfgVersionMajor.
          setNameAndVersion( cfg, detailResult, "Cfg" );
          node.addStruct( "Cfg", cfg );
        }
        detailResult.close();
        pstmt.close();
      }

      if( result.getInt( "AppVersionID" ) != 0 ) {

        pstmt = conn.prepareStatement( appSql );
        pstmt.setInt( 1, result.getInt( "AppVersionID" ) );
        detailResult = pstmt.executeQuery();
        if( detailResult.next() ) {

          DBStruct app = new DBStruct();
          setNameAndVersion( app, detailResult, "App" );
          node.addStruct( "App", app );
        }
        detailResult.close();
        pstmt.close();
      }

      int nodeVersionID = result.getInt( "NodeVersionID" );
      // Node settings are keyed by NodeID, not NodeVersionID, unlike the links and libraries
      // loaded below.
      loadNodeSettings( conn, result.getInt( "NodeID" ), node );
      loadNodeLinks( conn, nodeVersionID, node );
      loadNodeLibs( conn, nodeVersionID, node );

      // scalability struct is attached to the node only when the node has a Scalability value
      DBStruct scalability = new DBStruct();
      if( result.getString( "Scalability" ) != null ) {

        node.addStruct( "Scalability", scalability );
        scalability.setString( "Scalability", 
            result.getString( "Scalability" ) );
        scalability.setString( "ScalabilityHashFields",
            result.getString( "ScalabilityHashFields" ) );
      }

      // The Settings list holds the rows added by loadNodeSettings above. This step must therefore
      // stay after that call.
      List<DBStruct> settings = node.getStructs( "Settings" );
      for( int i = 0; i < settings.size(); i++ ) {

        DBStruct setting = settings.get( i );
        // The first setting named NumberOfProcesses is used. A setting with a null Name would
        // throw NullPointerException here.
        if( setting.getString( "Name" ).equals( "NumberOfProcesses" ) ) {

          // The value text is parsed as an integer. Text such as "4" gives 4, while non-numeric
          // text throws NumberFormatException, which is not one of the exceptions loadStreamConfig
          // converts.
          scalability.setInt( "NumberOfProcesses", 
              new Integer( setting.getString( "Value" ) ) );
          break;
        }
      }
      // load node params
      loader.loadParams( conn, "node", result.getInt( "nodeVersionID" ), node );
      struct.addStruct( "Nodes", node );
    }
    result.close();
    stmt.close();
  }

  /**
   * Copies a name and four version parts from the current row into struct, reading columns named
   * with the type prefix. Major, minor and defect are read as ints, so SQL NULL becomes 0; patch
   * stays a string.
   */
  private void setNameAndVersion( DBStruct struct, ResultSet result, 
      String type )
      throws SQLException {

    struct.setString( "Name", result.getString( type + "Name" ) );
    struct.setInt( "VersionMajor", result.getInt( type + "VersionMajor" ) );
    struct.setInt( "VersionMinor", result.getInt( type + "VersionMinor" ) );
    struct.
        setInt( "VersionDefect", result.getInt( type + "VersionDefect" ) );
    struct.setString( "VersionPatch",
        result.getString( type + "VersionPatch" ) );
  }

  /**
   * Adds one Params substructure per row of el_stream_params for the version, keeping its
   * parameter, value, description and audit fields.
   */
  protected void loadStreamParams( Connection conn, int streamVersionID,
      DBStruct struct )
      throws SQLException {

    String sql = "select * from el_stream_params "
        + "where StreamVersionID=" + streamVersionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery( sql );
    while( result.next() ) {

      DBStruct param = new DBStruct();

      param.setString( "Parameter", result.getString( "Parameter" ) );
      param.setString( "Value", result.getString( "Value" ) );
      param.setString( "Description", result.getString( "Description" ) );
      param.setString( "UserName", result.getString( "UserName" ) );
      param.setDate( "ModificationTime", 
          result.getTimestamp( "ModificationTime" ) );
      struct.addStruct( "Params", param );
    }
    result.close();
    stmt.close();
  }

  /**
   * Adds one Settings substructure per row of el_stream_settings for the stream ID, with the same
   * keys used for node settings.
   */
  protected void loadStreamSettings( Connection conn, int streamID, 
      DBStruct struct )
      throws SQLException {

    String sql = "select * from el_stream_settings "
        + "where StreamID=" + streamID;
    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery( sql );
    while( result.next() ) {

      DBStruct setting = new DBStruct();
      setting.setString( "Name", result.getString( "Name" ) );
      setting.setString( "UserName", result.getString( "UserName" ) );
      setting.setDate( "ModificationTime", 
          result.getTimestamp( "ModificationTime" ) );
      setting.setString( "Value", result.getString( "Value" ) );
      struct.addStruct( "Settings", setting );
    }
    result.close();
    stmt.close();
  }

  /**
   * Adds one Links substructure per link of the node version, naming the node that writes to the
   * link.
   */
  protected void loadNodeLinks( Connection conn, int nodeVersionID, 
      DBStruct struct )
      throws SQLException {

    PreparedStatement pstmt = null;
    // WritingNodeID is matched to en.NodeID to get the writer's name. The StreamVersionID filter
    // keeps this to the node row of the current version, since NodeID alone may match rows of
    // other versions.
    String sql = "select en.Name as Name, enl.LinkName as LinkName, "
        + "enl.LinkCopyNumber as LinkCopyNumber, "
        + "enl.RemoveLink as RemoveLink, enl.Direction as Direction, "
        + "enl.UserName as UserName, "
        + "enl.ModificationTime as ModificationTime, enl.Type as Type "
        + "from el_node_links enl, el_nodes en "
        + "where enl.WritingNodeID=en.NodeID "
        + "and enl.NodeVersionID=? and en.StreamVersionID=?";
    pstmt = conn.prepareStatement( sql );
    pstmt.setInt( 1, nodeVersionID );
    // Uses the streamVersionID field, not a parameter, so the result depends on the last
    // loadStreamConfig call on this instance.
    pstmt.setInt( 2, streamVersionID );

    ResultSet result = pstmt.executeQuery();

    while( result.next() ) {

      DBStruct link = new DBStruct();

      link.setString( "LinkName", result.getString( "LinkName" ) );
      link.setString( "WritingNodeName", result.getString( "Name" ) );
      link.setInt( "LinkCopyNumber", result.getInt( "LinkCopyNumber" ) );
      link.setString( "RemoveLink", result.getString( "RemoveLink" ) );
      link.setString( "Direction", result.getString( "Direction" ) );
      link.setString( "UserName", result.getString( "UserName" ) );
      link.setDate( "ModificationTime", 
          result.getTimestamp( "ModificationTime" ) );
      link.setString( "Type", result.getString( "Type" ) );
      struct.addStruct( "Links", link );
    }
    result.close();
    pstmt.close();
  }

  /**
   * Adds one Libs substructure per library linked to the node version through el_libs_in_nodes.
   */
  protected void loadNodeLibs( Connection conn, int nodeVersionID, 
      DBStruct struct )
      throws SQLException {

    String sql = "select * from el_libraries el, el_libs_in_nodes elin "
        + "where el.LibVersionID=elin.LibVersionID "
        + "and elin.NodeVersionID=" + nodeVersionID;
    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery( sql );

    while( result.next() ) {

      DBStruct lib = new DBStruct();

      // Lib-prefixed columns are stored under the same unprefixed keys that setNameAndVersion uses
      // for Cfg and App.
      lib.setString( "Name", result.getString( "LibName" ) );
      lib.setInt( "VersionMajor", result.getInt( "LibVersionMajor" ) );
      lib.setInt( "VersionMinor", result.getInt( "LibVersionMinor" ) );
      lib.setInt( "VersionDefect", result.getInt( "LibVersionDefect" ) );
      lib.setString( "VersionPatch", result.getString( "LibVersionPatch" ) );
      struct.addStruct( "Libs", lib );
    }
    result.close();
    stmt.close();
  }

  /**
   * Adds one Settings substructure per row of el_node_settings for the node ID.
   */
  protected void loadNodeSettings( Connection conn, int nodeID, 
      DBStruct struct )
      throws SQLException {

    String sql = "select Name, StreamID, UserName, ModificationTime, Value "
        + "from el_node_settings where NodeID=" + nodeID;
    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery( sql );
    while( result.next() ) {

      DBStruct setting = new DBStruct();
      setting.setString( "Name", result.getString( "Name" ) );
      setting.setString( "UserName", result.getString( "UserName" ) );
      setting.setDate( "ModificationTime", 
          result.getTimestamp( "ModificationTime" ) );
      setting.setString( "Value", result.getString( "Value" ) );
      struct.addStruct( "Settings", setting );
    }
    result.close();
    stmt.close();
  }

  /**
   * Adds one Groups substructure per group of the version, each with its member node names and its
   * parameters.
   */
  protected void loadGroups( Connection conn, int streamVersionID, 
      DBStruct struct )
      throws SQLException {

    String sql = "select * from el_groups "
        + "where StreamVersionID=" + streamVersionID;

    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery( sql );
    DBPackageLoader loader = new DBPackageLoader();
    while( result.next() ) {

      DBStruct group = new DBStruct();

      group.setString( "Name", result.getString( "Name" ) );
      group.setString( "Description", result.getString( "Description" ) );
      group.setString( "NodeType", result.getString( "NodeType" ) );
      group.setString( "CfgName", result.getString( "CfgName" ) );
      group.setString( "UserName", result.getString( "UserName" ) );
      group.setDate( "ModificationTime", 
          result.getTimestamp( "ModificationTime" ) );
      int groupVersionID = result.getInt( "GroupVersionID" );
      // Member names and parameters are attached before the group is added to the parent struct.
      loadGroupNodes( conn, groupVersionID, group );
      loader.loadParams( conn, "group", groupVersionID, group );
      struct.addStruct( "Groups", group );
    }
    result.close();
    stmt.close();
  }

  /**
   * Adds one GroupNodes substructure holding just the Name of each node in the group version.
   */
  protected void loadGroupNodes( Connection conn, int groupVersionID,
      DBStruct struct )
      throws SQLException {

    // Joining on NodeVersionID turns each membership row into the name of that exact node version.
    String sql = "select en.Name as Name from el_group_nodes egn, el_nodes en "
        + "where egn.NodeVersionID=en.NodeVersionID "
        + "and GroupVersionID=" + groupVersionID;
    Statement stmt = conn.createStatement();
    ResultSet result = stmt.executeQuery( sql );
    while( result.next() ) {

      DBStruct node = new DBStruct();
      node.setString( "Name", result.getString( "Name" ) );
      struct.addStruct( "GroupNodes", node );
    }
    result.close();
    stmt.close();
  }
}
