/*
 * Holds, as string constants, the SQL text for writing and reading versioned applications,
 * configurations, libraries, streams, nodes and groups in the el_ tables. Most write statements
 * and some reads use ? placeholders, bound by position in the order of their column lists, as
 * java.sql.PreparedStatement expects. Most reads instead end with a comparison such as
 * "AppVersionID=" and are complete only once the caller appends a value. Child tables are keyed by
 * their owner's version ID (AppVersionID, CfgVersionID, LibVersionID, GroupVersionID,
 * NodeVersionID or StreamVersionID), and that key links the statements together.
 */
package com.veldetia.eventlink.core.tools.dblib;

/**
 * Every member is a static final String compile-time constant, so the compiler inlines the text
 * into other classes; an edit here reaches them only after they are recompiled.
 */
public class DBStatements {
  // insert messages
  public static final String INSERT_APPLICATION_MESSAGE = 
      "insert into el_application_messages" +
      " (AppVersionID, Key, Type, Message, Explanation)" +
      " values (?, ?, ?, ?, ?)";
  
  /**
   * The three message inserts share one shape: five values bound as owner version ID, Key, Type,
   * Message, Explanation. Only the table and the owner-ID column differ.
   */
  public static final String INSERT_CONFIGURATION_MESSAGE = 
      "insert into el_configuration_messages" +
      " (CfgVersionID, Key, Type, Message, Explanation)" +
      " values (?, ?, ?, ?, ?)";
  
  public static final String INSERT_LIBRARY_MESSAGE = 
      "insert into el_library_messages" +
      " (LibVersionID, Key, Type, Message, Explanation)" +
      " values (?, ?, ?, ?, ?)";
  
  // insert params
  public static final String INSERT_APPLICATION_PARAMETER = 
      "insert into el_application_params" +
      " (AppVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags)" +
      " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  /**
   * Parameter inserts take ten values: the owner version ID first, then Parameter through
   * ParameterFlags in the listed order. The placeholder count must stay equal to the column count,
   * or execution fails.
   */
  public static final String INSERT_CONFIGURATION_PARAMETER = 
      "insert into el_configuration_params" +
      " (CfgVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags)" +
      " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  public static final String INSERT_LIBRARY_PARAMETER = 
      "insert into el_library_params" +
      " (LibVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags)" +
      " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  /**
   * Group and node parameters add UserName, ModificationTime and UserComment as placeholders 11 to
   * 13. They therefore need 13 bindings, three more than the application, configuration and
   * library forms.
   */
  public static final String INSERT_GROUP_PARAMETER = 
      "insert into el_group_params" +
      " (GroupVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags, UserName, ModificationTime, UserComment)" +
      " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  public static final String INSERT_NODE_PARAMETER = 
      "insert into el_node_params" +
      " (NodeVersionID, Parameter, Value, Description, ValueType, ValueTypeAttrib, ValueCheckRegexp, DependentOnParam, DependentValues, ParameterFlags, UserName, ModificationTime, UserComment)" +
      " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  // insert core objects
  public static final String INSERT_APPLICATION =
      "insert into el_applications" +
      " (AppVersionID, AppName, AppVersionMajor, AppVersionMinor, AppVersionDefect, AppVersionPatch, NodeType, UserName, ModificationTime, NodeBase, Description)" +
      " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  /**
   * Configuration rows carry their own name and four version parts as well as the target
   * application (AppName, three version parts, AppVersionExact), 19 values in all. AppVersionExact
   * sits at position 6, so CfgName is bound at position 7.
   */
  public static final String INSERT_CONFIGURATION =
      "insert into el_configurations" +
      " (CfgVersionID, AppName, AppVersionMajor, AppVersionMinor, AppVersionDefect, AppVersionExact, CfgName, CfgVersionMajor, CfgVersionMinor, CfgVersionDefect, CfgVersionPatch, UserName, ModificationTime, NodeBase, Description, NodeFlags, NodeType, Scalability, ScalabilityHashfields)" +
      " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Nine values; unlike the application insert there is no NodeType, NodeBase or Description, and
   * LibParamPrefix is bound last.
   */
  public static final String INSERT_LIBRARY =
      "insert into el_libraries" +
      " (LibVersionID, LibName, LibVersionMajor, LibVersionMinor, LibVersionDefect, LibVersionPatch, UserName, ModificationTime, LibParamPrefix)" +
      " values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

  // insert docs
  public static final String INSERT_APPLICATION_DOC = 
      "insert into el_application_docs" +
      " (AppVersionID, FileName, FileContent)" +
      " values (?, ?, ?)";
   
  /**
   * Document rows hold only a name and content under the owner's version ID. The matching deletes
   * key on owner ID and FileName, so all same-named docs of one owner are removed together.
   */
  public static final String INSERT_CONFIGURATION_DOC = 
      "insert into el_configuration_docs" +
      " (CfgVersionID, FileName, FileContent)" +
      " values (?, ?, ?)";
   
  public static final String INSERT_LIBRARY_DOC = 
      "insert into el_library_docs" +
      " (LibVersionID, FileName, FileContent)" +
      " values (?, ?, ?)";
  
  // insert files
  public static final String INSERT_APPLICATION_FILE = 
      "insert into el_application_files" +
      " (AppVersionID, FileName, FilePath, OS, CheckSum, ExportPath, FileContent)" +
      " values (?, ?, ?, ?, ?, ?, ?)";
    
  /**
   * Eight placeholders, with Editable at position 6 between CheckSum and ExportPath.
   * SELECT_CONFIGURATION_FILE returns Editable as the last column instead, so code reading results
   * by index must follow the select's order, not this one.
   */
  public static final String INSERT_CONFIGURATION_FILE = 
      "insert into el_configuration_files" +
      " (CfgVersionID, FileName, FilePath, OS, CheckSum, Editable, ExportPath, FileContent)" +
      " values (?, ?, ?, ?, ?, ?, ?, ?)";
    
  public static final String INSERT_LIBRARY_FILE = 
      "insert into el_library_files" +
      " (LibVersionID, FileName, FilePath, OS, CheckSum, ExportPath, FileContent)" +
      " values (?, ?, ?, ?, ?, ?, ?)";
  
  // delete files
  public static final String DELETE_APPLICATION_FILE = 
      "delete from el_application_files where AppVersionID=? and FileName=? and FilePath=? and OS=?";
  
  /**
   * File deletes match owner ID, FileName, FilePath and OS together, bound in that order. A file
   * with the same name under another path or OS stays in place.
   */
  public static final String DELETE_CONFIGURATION_FILE = 
      "delete from el_configuration_files where CfgVersionID=? and FileName=? and FilePath=? and OS=?";
    
  public static final String DELETE_LIBRARY_FILE = 
      "delete from el_library_files where LibVersionID=? and FileName=? and FilePath=? and OS=?";
  
  public static final String DELETE_APPLICATION_DOC =
      "delete from el_application_docs where AppVersionID=? and FileName=?";
  
  public static final String DELETE_CONFIGURATION_DOC =
      "delete from el_configuration_docs where CfgVersionID=? and FileName=?";
    
  /**
   * Doc deletes bind two values: the owner version ID, then FileName.
   */
  public static final String DELETE_LIBRARY_DOC = 
      "delete from el_library_docs where LibVersionID=? and FileName=?";
  
  // insert dependent objects
  public static final String INSERT_APPLICATION_LIBRARY =
      "insert into el_libs_in_apps" +
      " (AppVersionID, LibName, MinVersionMajor, MinVersionMinor, MinVersionDefect, LibVersionExact)" +
      " values (?, ?, ?, ?, ?, ?)";
  
  /**
   * Dependency rows name a library by LibName with a minimum major, minor and defect version plus
   * LibVersionExact, not by LibVersionID. Six values are bound in that order.
   */
  public static final String INSERT_CONFIGURATION_LIBRARY = 
      "insert into el_libs_in_cfgs" +
      " (CfgVersionID, LibName, MinVersionMajor, MinVersionMinor, MinVersionDefect, LibVersionExact)" +
      " values (?, ?, ?, ?, ?, ?)";
  
  public static final String INSERT_LIBRARY_LIBRARY =
      "insert into el_libs_in_libs" +
      " (LibVersionID, LibName, MinVersionMajor, MinVersionMinor, MinVersionDefect, LibVersionExact)" +
      " values (?, ?, ?, ?, ?, ?)";

  // select params
  public static final String SELECT_APPLICATION_PARAMETER = 
      "select * from el_application_params where AppVersionID=";
  
  /**
   * These selects are prefixes ending in "=". The caller appends the owner ID, e.g.
   * SELECT_CONFIGURATION_PARAMETER + 42 gives "... where CfgVersionID=42". A text value appended
   * this way needs its own SQL quotes.
   */
  public static final String SELECT_CONFIGURATION_PARAMETER =
      "select * from el_configuration_params where CfgVersionID=";
  
  public static final String SELECT_LIBRARY_PARAMETER = 
      "select * from el_library_params where LibVersionID=";
  
  /**
   * Group and node parameter reads filter by group or node version ID, so each call returns the
   * parameters of one group or node version only.
   */
  public static final String SELECT_GROUP_PARAMETER =
      "select * from el_group_params where GroupVersionID=";
  
  public static final String SELECT_NODE_PARAMETER = 
      "select * from el_node_params where NodeVersionID=";
  
  // select messages
  public static final String SELECT_APPLICATION_MESSAGE = 
      "select * from el_application_messages where AppVersionID=";
  
  public static final String SELECT_CONFIGURATION_MESSAGE = 
      "select * from el_configuration_messages where CfgVersionID=";
  
  public static final String SELECT_LIBRARY_MESSAGE = 
      "select * from el_library_messages where LibVersionID=";
  
  //select files
  public static final String SELECT_APPLICATION_FILE =
      "select FileName, FilePath, OS, Checksum, ExportPath, FileContent from el_application_files where AppVersionID=";
  
  /**
   * The application and library file selects return six columns. The configuration one adds
   * Editable as column seven.
   */
  public static final String SELECT_CONFIGURATION_FILE =
      "select FileName, FilePath, OS, Checksum, ExportPath, FileContent, Editable from el_configuration_files where CfgVersionID=";
  
  public static final String SELECT_LIBRARY_FILE =
      "select FileName, FilePath, OS, Checksum, ExportPath, FileContent from el_library_files where LibVersionID=";
  
  //select docs
  public static final String SELECT_APPLICATION_DOC =
      "select FileName, FileContent from el_application_docs where AppVersionID=";
  
  public static final String SELECT_CONFIGURATION_DOC =
      "select FileName, FileContent from el_configuration_docs where CfgVersionID=";
  
  public static final String SELECT_LIBRARY_DOC =
      "select FileName, FileContent from el_library_docs where LibVersionID=";
  
  //select dependent objects
  public static final String SELECT_APPLICATION_LIBRARY =
      "select * from el_libs_in_apps where AppVersionID = ";
  
  /**
   * Unlike most prefixes here, these three end in "= " with a trailing space; appending the ID
   * directly still gives valid SQL.
   */
  public static final String SELECT_CONFIGURATION_LIBRARY =
      "select * from el_libs_in_cfgs where CfgVersionID = ";
  
  public static final String SELECT_LIBRARY_LIBRARY =
      "select * from el_libs_in_libs where LibVersionID = ";
  
  // insert storage and link
  public static final String INSERT_CONFIGURATION_STORAGE =
      "insert into el_configuration_storages (CfgVersionID, StorageName, Description) values(?, ?, ?)";

  /**
   * Storages and links exist only for configurations. The storage insert binds CfgVersionID,
   * StorageName and Description; the link insert binds CfgVersionID and LinkName.
   */
  public static final String INSERT_CONFIGURATION_LINK =
      "insert into el_configuration_links (CfgVersionID, LinkName) values(?, ?)";
    
  //select storage and link
  public static final String SELECT_CONFIGURATION_STORAGE = 
      "select * from el_configuration_storages where CfgVersionID=";
  
  public static final String SELECT_CONFIGURATION_LINK = 
      "select * from el_configuration_links where CfgVersionID=";
  
  // select, insert auditkey
  public static final String SELECT_CONFIGURATION_AUDITKEY = 
      "select * from el_configuration_auditkeys where CfgVersionID=";

  public static final String SELECT_APPLICATION_AUDITKEY = 
      "select * from el_application_auditkeys where AppVersionID=";
  
  public static final String SELECT_LIBRARY_AUDITKEY = 
      "select * from el_library_auditkeys where LibVersionID=";

  /**
   * Each audit key is its own row, so an owner with several keys needs one insert per key, and the
   * matching select returns all of them.
   */
  public static final String INSERT_CONFIGURATION_AUDITKEY = 
      "insert into el_configuration_auditkeys (CfgVersionID, AuditKey) values (?, ?)";

  public static final String INSERT_APPLICATION_AUDITKEY = 
      "insert into el_application_auditkeys (AppVersionID, AuditKey) values (?, ?)";

  public static final String INSERT_LIBRARY_AUDITKEY = 
      "insert into el_library_auditkeys (LibVersionID, AuditKey) values (?, ?)";
  
  // insert nodes
  public static final String INSERT_NODE = 
      "insert into el_nodes" +
      " (NodeVersionID, StreamVersionID, NodeID, Name, Host, RemoteNodeID, Description, SourceID, DestinationID, UserName, ModificationTime, NodeType, NodeFlags, AppVersionID, CfgVersionID, Scalability, ScalabilityHashFields)" +
      " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  // insert streams
  public static final String INSERT_STREAM_PARAMETER = 
      "insert into el_stream_params" +
      "(StreamVersionID, Parameter, Value, Description, UserName, ModificationTime)" +
      " values(?, ?, ?, ?, ?, ?)";
  
  /**
   * The update and the insert for stream settings bind the same five values in different orders.
   * The update takes UserName, ModificationTime and Value, then StreamID and Name for its where
   * clause; the insert takes StreamID and Name first. An update that matches no row changes
   * nothing, and executeUpdate returns 0.
   */
  public static final String UPDATE_STREAM_SETTING =
      "update el_stream_settings" +
      " set UserName=?, ModificationTime=?, Value=?" +
      " where StreamID=? and Name=?";
  
  public static final String INSERT_STREAM_SETTING = 
      "insert into el_stream_settings" +
      "(StreamID, Name, UserName, ModificationTime, Value)" +
      " values(?, ?, ?, ?, ?)";
  
  /**
   * Sets LastStartSystem only on the el_stream_log row that matches StreamID and both
   * current-version columns. The bind order is LastStartSystem, StreamID, currentStreamVersion,
   * currentStreamVersionID.
   */
  public static final String UPDATE_STREAM_STARTSYSTEM = 
      "update el_stream_log" +
      " set LastStartSystem=?" +
      " where StreamID=? and currentStreamVersion=? and currentStreamVersionID=?";
  
  // insert node settings
  public static final String UPDATE_NODE_SETTING = 
      "update el_node_settings" +
      " set StreamID=?, UserName=?, ModificationTime=?, Value=?" +
      " where NodeID=? and Name=?";
  
  /**
   * The insert binds NodeID, Name, StreamID, UserName, ModificationTime, Value.
   * UPDATE_NODE_SETTING binds StreamID first and NodeID and Name last, so the two need separate
   * binding code.
   */
  public static final String INSERT_NODE_SETTING = 
      "insert into el_node_settings(NodeID, Name, StreamID, UserName, ModificationTime, Value)" +
      " values(?, ?, ?, ?, ?, ?)";
  
  // insert groups
  public static final String INSERT_GROUP = 
      "insert into el_groups (GroupVersionID, StreamVersionID, Name, Description, NodeType, CfgName, UserName, ModificationTime)" +
      " values(?, ?, ?, ?, ?, ?, ?, ?)";
  
  /**
   * Group membership is stored as a pair of version IDs; SELECT_GROUP_NODE reads it back as node
   * names.
   */
  public static final String INSERT_GROUP_NODE = 
      "insert into el_group_nodes(GroupVersionID, NodeVersionID)" +
      " values(?, ?)";
  
  // insert node_links and node_libs
  public static final String INSERT_NODE_LINK = 
      "insert into el_node_links(LinkName, NodeVersionID, WritingNodeID, LinkCopyNumber, RemoveLink, Direction, UserName, ModificationTime, Type)" +
      " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  public static final String INSERT_NODE_LIB = 
      "insert into el_libs_in_nodes(NodeVersionID, LibVersionID)" +
      " values(?, ?)";
  
  /**
   * The appended name is compared as text, so it must arrive as a quoted literal, e.g. "... where
   * name='abc'".
   */
  public static final String SELECT_STREAM_ID = 
      "select StreamID from el_streams where name=";
  
  // insert streams, stream versions
  public static final String INSERT_STREAM = 
      "insert into el_streams(StreamID, Name, Description, Deleted) " +
      "values(?, ?, ?, ?)";

  /**
   * Nine values, with Deleted at position 8 and PreviousVersion last.
   */
  public static final String INSERT_STREAM_VERSION = 
      "insert into el_stream_versions(StreamVersionID, StreamID, StreamVersion, DefaultHost, Description, UserName, ModificationTime, Deleted, PreviousVersion) " +
      "values(?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Ends with "and ", so the caller must append one more condition, e.g. "es.Name='abc'". The join
   * on StreamID pairs each stream version with its stream's name, and the aliases let readers
   * fetch columns by name, such as StreamName.
   */
  public static final String SELECT_STREAM =
      "select esv.StreamVersionID as StreamVersionID, es.Name as StreamName, esv.StreamID as StreamID, esv.StreamVersion as StreamVersion, " +
      "esv.DefaultHost as DefaultHost, esv.Description as Description, esv.UserName as UserName, esv.ModificationTime as ModificationTime, esv.PreviousVersion as PreviousVersion " +
      "from el_stream_versions esv, el_streams es " +
      "where esv.StreamID=es.StreamID and ";
    
  //select nodes
  public static final String SELECT_NODE =
      "select * from el_nodes where NodeType not in ('              s ', '               r') and StreamVersionID=";

  // select stream params, settings
  public static final String SELECT_STREAM_PARAMETER = 
      "select * from el_stream_params where StreamVersionID=";

  public static final String SELECT_STREAM_SETTING =
      "select * from el_stream_settings where StreamID=";
  
  // select node links
  public static final String SELECT_NODE_LINK = 
      "select en.Name as Name, enl.LinkName as LinkName, enl.LinkCopyNumber as LinkCopyNumber, enl.RemoveLink as RemoveLink, enl.Direction as Direction, enl.UserName as UserName, enl.ModificationTime as ModificationTime, enl.Type as Type "
          + "from el_node_links enl, el_nodes en where enl.WritingNodeID=en.NodeID and enl.NodeVersionID=? and en.StreamVersionID=?";
  
  /**
   * select * over both joined tables returns every column of each, so LibVersionID appears twice
   * in each row.
   */
  public static final String SELECT_NODE_LIBRARY =
      "select * from el_libraries el, el_libs_in_nodes elin where el.LibVersionID=elin.LibVersionID and elin.NodeVersionID=";
  
  // select node settings
  public static final String SELECT_NODE_SETTING = 
      "select Name, StreamID, UserName, ModificationTime, Value from el_node_settings where NodeID=";

  // select groups
  public static final String SELECT_GROUP = 
      "select * from el_groups where StreamVersionID=";

  /**
   * Joins membership rows to el_nodes on NodeVersionID and returns only node names. A membership
   * row with no matching el_nodes row yields nothing.
   */
  public static final String SELECT_GROUP_NODE = 
      "select en.Name as Name from el_group_nodes egn, el_nodes en where egn.NodeVersionID=en.NodeVersionID and GroupVersionID=";
  
  /**
   * MAX over no rows still returns one row, holding SQL NULL. A stream with no versions therefore
   * reads as null, or 0 through getInt, rather than as an empty result.
   */
  public static final String SELECT_MAX_STREAM_VERSION = 
      "select MAX(StreamVersion) from el_stream_versions where StreamID=";
  
  // select versionIDs
  public static final String SELECT_NODE_APPLICATION_VERSION =
      "select AppName, AppVersionMajor, AppVersionMinor, AppVersionDefect, AppVersionPatch from el_applications where AppName is not null and AppVersionID=?";
  
  /**
   * With the "is not null" filter, a row whose name is null returns no row, exactly as a missing
   * ID does. Both version lookups take the ID as their only placeholder.
   */
  public static final String SELECT_NODE_CONFIGURATION_VERSION = 
      "select CfgName, CfgVersionMajor, CfgVersionMinor, CfgVersionDefect, CfgVersionPatch from el_configurations where CfgName is not null and CfgVersionID=?";
   
  /**
   * Three placeholders, bound as stream name, stream version number, node name. The join walks
   * from stream to stream version to node and returns that node's application, configuration and
   * node version IDs.
   */
  public static final String SELECT_VERSION_IDS =
      "select en.AppVersionID as AppVersionID, en.CfgVersionID as CfgVersionID, en.NodeVersionID as NodeVersionID" +
      " from el_streams es, el_stream_versions esv, el_nodes en" +
      " where es.Name=? and esv.StreamVersion=? and en.Name=? and es.StreamID=esv.StreamID and esv.StreamVersionID=en.StreamVersionID";

  /**
   * Returns one row per library version linked to the given node version.
   */
  public static final String SELECT_LIB_VERSION_IDS =
      "select LibVersionID from el_libs_in_nodes where NodeVersionID=?";
  
  public static final String SELECT_STREAM_VERSION_ID =
      "select esv.StreamVersionID as StreamVersionID from el_stream_versions esv, el_streams es where esv.StreamID=es.StreamID and es.Name=? and esv.StreamVersion=?";

  /**
   * distinct folds a library used by several nodes of the same stream version into a single row.
   */
  public static final String SELECT_LIB_VERSION_IDS_FROM_STREAM =
      "select distinct(LibVersionID) from el_stream_versions esv, el_nodes en, el_libs_in_nodes elin where esv.StreamVersionID=en.StreamVersionID and en.NodeVersionID=elin.NodeVersionID and esv.StreamVersionID=?";

  /**
   * Both reads return one row per distinct ID among the nodes of one stream version.
   */
  public static final String SELECT_APP_VERSION_IDS_FROM_STREAM =
      "select distinct(AppVersionID) from el_nodes where StreamVersionID=?";
  
  public static final String SELECT_CFG_VERSION_IDS_FROM_STREAM =
      "select distinct(CfgVersionID) from el_nodes where StreamVersionID=?";
  
  /**
   * The key selects return a name and four version parts for one ID. Unlike the node version
   * lookups, they take the ID appended and do not filter out null names.
   */
  public static final String SELECT_APPLICATION_KEY =
      "select AppName, AppVersionMajor, AppVersionMinor, AppVersionDefect, AppVersionPatch from el_applications where AppVersionID=";
  
  public static final String SELECT_CONFIGURATION_KEY =
      "select CfgName, CfgVersionMajor, CfgVersionMinor, CfgVersionDefect, CfgVersionPatch from el_configurations where CfgVersionID=";

  public static final String SELECT_LIBRARY_KEY =
      "select LibName, LibVersionMajor, LibVersionMinor, LibVersionDefect, LibVersionPatch from el_libraries where LibVersionID=";
  
  // update stream
  public static final String UPDATE_STREAM = 
      "update el_streams" +
      " set deleted='0' where StreamID=";
}
