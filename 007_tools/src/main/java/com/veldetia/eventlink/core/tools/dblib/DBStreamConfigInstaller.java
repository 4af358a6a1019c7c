/*
 * Writes a stream definition held in a DBStruct tree into the el_* tables as a new stream version,
 * inside one transaction. The public entry point opens a pooled connection and delegates to the
 * protected method. That method resolves or creates the stream row and loads the node IDs of the
 * latest version. It gives IDs to new node names and checks that each node's libraries,
 * application and configuration are installed. It then inserts the version row and hands off to
 * the params, settings, nodes and groups installers. The streamID, nodeIDs and nodeVersionIDs
 * fields carry state between these steps, so the call order matters.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBSequenceLoader;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Installs streams configuration to the database. If stream with given
 * configuration already exist new version will be created.
 */
public class DBStreamConfigInstaller {
    
    private Logger logger = Logger.getLogger("com.veldetia.eventlink.core.tools.dblib");
    
    /**
     * Set by loadStreamID and read by the version insert and both settings upserts; it only holds
     * the right stream after loadStreamID has run in the current install.
     */
    private int streamID;
    /** Set when loadStreamID inserts the el_streams row. */
    private boolean newStream;
    /**
     * Maps node name to NodeID. loadNodeIDs replaces it with the previous version's nodes, then
     * the validation pass adds fresh IDs for new names; remote node and link writer names resolve
     * through it.
     */
    private Map<String, Integer> nodeIDs = new HashMap<>();
    /**
     * Maps node name to the NodeVersionID inserted by installNodes; installGroupNodes reads it to
     * attach group members.
     */
    private Map<String, Integer> nodeVersionIDs = new HashMap<>();
    
    /**
     * Runs the whole install on one pooled connection with auto-commit off and commits only if
     * every step succeeds. A pool failure is reported as SYSTEMTOOLS58001 and has nothing to roll
     * back. An SQLException or DBException from any step rolls back every insert and update, so a
     * failed install leaves no partial version behind. Rollback and close failures are swallowed
     * so the original error is the one thrown.
     */
    public void installStreamConfig(DBStruct stream) throws DBException {
       Connection conn = null;
       try {           
           conn = DBConnectionPoolManager.getConnection(DB.poolID);
           // With auto-commit off, the stream row, version row and all child rows are committed
           // together or not at all.
           conn.setAutoCommit(false);
           installStreamConfig(conn, stream);
           conn.commit();
       } catch (DBConnectionPoolException e) {
           throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.toString()));
       } catch (java.sql.SQLException e) {
           try {
               if(conn != null) conn.rollback();
           } catch (SQLException ign) {}
           throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
       } catch (DBException e) {
           try {
               if(conn != null) conn.rollback();
           } catch (SQLException ign) {}
           throw e;           
       } finally {
           if (conn != null) {
              try {
                  conn.close();
              } catch (SQLException ign) {}
           }
       }
    }
       
    /**
     * loadStreamID must come first: it sets streamID and writes StreamVersion into the struct, and
     * loadNodeIDs needs that streamID. loadNodeIDs runs before this install's version row exists,
     * so it sees the previous version's nodes. Example: an existing stream at version 3 gets
     * StreamVersion 4, and nodeIDs is filled from version 3's nodes.
     */
    protected void installStreamConfig(Connection conn, DBStruct stream) throws DBException {
        DBSequenceLoader seqLoader = new DBSequenceLoader();
        loadStreamID(conn, stream);
        loadNodeIDs(conn, streamID);
        // Reserved up front; this ID keys the version row, the log row, the stream params, the
        // node rows and the group rows inserted below.
        int streamVersionID = seqLoader.getStreamVersionID(conn);
        // Insert el_stream_versions
        PreparedStatement pstmt = null;
        String insert = "insert into el_stream_versions(StreamVersionID, StreamID, StreamVersion, DefaultHost, Description, UserName, ModificationTime, Deleted, PreviousVersion) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        DBInstallationChecker checker = new DBInstallationChecker();
        
        try {
            List<DBStruct> nodes = stream.getStructs("Nodes");
            // This pass only validates and assigns IDs. Nothing is inserted until every node
            // passes, so installNodes can later resolve remote node and link writer names that
            // refer to nodes listed after the current one.
            for (int x = 0; x < nodes.size(); x++) {
                DBStruct node = nodes.get(x);
                
                // A name found in the previous version keeps its NodeID. Only unknown names draw a
                // new ID from the sequence, which keeps node identity, and the node settings keyed
                // by it, stable across versions.
                Integer tmpNodeID = nodeIDs.get(node.getString("Name"));
                if (tmpNodeID == null)
                {
                    int nodeID = seqLoader.getNodeID(conn);
                    nodeIDs.put(node.getString("Name"), new Integer(nodeID));
                }
                
                List<DBStruct> libs = node.getStructs("Libs");
                for (int i = 0; i < libs.size(); i++)
                {
                    DBStruct lib = libs.get(i);
                    // Each library must already be installed at exactly this major, minor, defect
                    // and patch; the first missing one stops the whole install with
                    // SYSTEMTOOLS58026.
                    if (!checker.checkLibrary(conn, lib.getString("Name"), lib.getInt("VersionMajor"), lib.getInt("VersionMinor"), lib.getInt("VersionDefect"), lib.getString("VersionPatch")))
                    {
                        logger.warning("Library (" + lib.getString("Name") + " " + lib.getInt("VersionMajor") + "." + lib.getInt("VersionMinor") + "." + lib.getInt("VersionDefect") +  "." + lib.getString("VersionPatch") + ") not installed for node.");
                        // The message appends the patch with an underscore only when it is
                        // non-empty: 2.1.0 with patch p3 gives 2.1.0_p3, and with an empty patch
                        // gives 2.1.0. The log line above always joins all four parts with dots.
                        throw new DBException(new ELMessage("SYSTEMTOOLS58026", lib.getString("Name"), lib.getInt("VersionMajor") + "." + lib.getInt("VersionMinor") + "." + lib.getInt("VersionDefect") + ("".equals(lib.getString("VersionPatch")) ? "" : "_" + lib.getString("VersionPatch"))));
                    }
                }

                DBStruct app = node.getStruct("App");
                // App and Cfg are optional per node. When present they are checked the same way,
                // failing with SYSTEMTOOLS58014 and SYSTEMTOOLS58015 respectively.
                if (app != null)
                {
                    if  (!checker.checkApplication(conn, app.getString("Name"), app.getInt("VersionMajor"), app.getInt("VersionMinor"), app.getInt("VersionDefect"), app.getString("VersionPatch")))
                    {
                        logger.warning("Application (" + app.getString("Name") + " " + app.getInt("VersionMajor") + "." + app.getInt("VersionMinor") + "." + app.getInt("VersionDefect") +  "." + app.getString("VersionPatch") + ") not installed for node.");
                        throw new DBException(new ELMessage("SYSTEMTOOLS58014", app.getString("Name"), app.getInt("VersionMajor") + "." + app.getInt("VersionMinor") + "." + app.getInt("VersionDefect") + ("".equals(app.getString("VersionPatch")) ? "" : "_" + app.getString("VersionPatch"))));                        
                    }
                }

                DBStruct cfg = node.getStruct("Cfg");
                if (cfg != null)
                {
                    if  (!checker.checkConfiguration(conn, cfg.getString("Name"), cfg.getInt("VersionMajor"), cfg.getInt("VersionMinor"), cfg.getInt("VersionDefect"), cfg.getString("VersionPatch")))
                    {
                        logger.warning("Configuration (" + cfg.getString("Name") + " " + cfg.getInt("VersionMajor") + "." + cfg.getInt("VersionMinor") + "." + cfg.getInt("VersionDefect") +  "." + cfg.getString("VersionPatch") + ") not installed for node.");
                        throw new DBException(new ELMessage("SYSTEMTOOLS58015", cfg.getString("Name"), cfg.getInt("VersionMajor") + "." + cfg.getInt("VersionMinor") + "." + cfg.getInt("VersionDefect") + ("".equals(cfg.getString("VersionPatch")) ? "" : "_" + cfg.getString("VersionPatch"))));
                    }
                }                
            }
            // Uses the StreamVersion that loadStreamID wrote into the struct; Deleted is '0' and
            // PreviousVersion is NULL for every version inserted here.
            pstmt = conn.prepareStatement(insert);
            pstmt.setInt(1, streamVersionID);
            pstmt.setInt(2, streamID);
            pstmt.setInt(3, stream.getInt("StreamVersion"));
            pstmt.setString(4, stream.getString("DefaultHost"));
            pstmt.setString(5, stream.getString("Description"));
            pstmt.setString(6, stream.getString("UserName"));
            pstmt.setTimestamp(7, new Timestamp(stream.getDate("ModificationTime").getTime()));
            pstmt.setString(8, "0");
            pstmt.setNull(9, java.sql.Types.INTEGER);
            pstmt.executeUpdate();
            // A new stream gets its log row with this version as the current one, which the tools
            // list and start and the Node Manager updates.
            if (newStream) {
                // The version statement is closed before the variable is reused, because the
                // finally block can close only the last statement assigned to it.
                pstmt.close();
                pstmt = conn.prepareStatement("insert into el_stream_log (StreamID, CurrentStreamVersion, CurrentStreamVersionID) values (?, ?, ?)");
                pstmt.setInt(1, streamID);
                pstmt.setInt(2, stream.getInt("StreamVersion"));
                pstmt.setInt(3, streamVersionID);
                pstmt.executeUpdate();
            }
        } catch (java.sql.SQLException e) {
            logger.warning("Statement (" + insert + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ign) {}
            }
        }
        // These run after the version row exists, and their exceptions propagate directly. Nodes
        // must precede groups because installGroupNodes resolves member names through
        // nodeVersionIDs, which only installNodes fills.
        List<DBStruct> streamParams = stream.getStructs("Params");
        installStreamParams(conn, streamVersionID, streamParams);
        List<DBStruct> streamSettings = stream.getStructs("Settings");
        installStreamSettings(conn, streamSettings);
        List<DBStruct> nodes = stream.getStructs("Nodes");
        installNodes(conn, streamVersionID, nodes);
        List<DBStruct> groups = stream.getStructs("Groups");
        installGroups(conn, streamVersionID, groups);
    }

    /**
     * Inserts one el_nodes row per node under a fresh NodeVersionID, then that node's links,
     * settings, libraries and params. It requires nodeIDs to already hold every node name; the
     * validation pass in installStreamConfig ensures this before this method is called. App and
     * Cfg are resolved to version IDs through DBPackageLoader.
     */
    protected void installNodes(Connection conn, int streamVersionID, List<DBStruct> nodes)
        throws DBException {
        PreparedStatement pstmt = null;
        // These survive across loop iterations, but each is written into the row only when the
        // current node has the matching struct. Otherwise the column is set to NULL, so an earlier
        // node's ID never carries over.
        int appVersionID=0;
        int cfgVersionID=0;
        String insert = "insert into el_nodes (NodeVersionID, StreamVersionID, NodeID, Name, Host, RemoteNodeID, Description, SourceID, DestinationID, UserName, ModificationTime, NodeType, NodeFlags, AppVersionID, CfgVersionID, Scalability, ScalabilityHashFields) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        DBSequenceLoader seqLoader = new DBSequenceLoader();
        DBPackageLoader loader = new DBPackageLoader();
        DBPackageInstaller installer = DaoFactory.getInstance().getPackageInstaller();
        try {
            pstmt = conn.prepareStatement(insert);
            for (int i = 0; i < nodes.size(); i++) {
                DBStruct node = nodes.get(i);
                DBStruct app = node.getStruct("App");
                DBStruct cfg = node.getStruct("Cfg");
                if (app != null) {
                   appVersionID = loader.loadAppVersionID(conn, app);
                }
                if (cfg != null) {
                   cfgVersionID = loader.loadCfgVersionID(conn, cfg);
                }
                // Insert el_nodes
                int nodeVersionID = seqLoader.getNodeVersionID(conn);
                // Recorded per node name so installGroupNodes can later map member names to this
                // version's node rows.
                nodeVersionIDs.put(node.getString("Name"), new Integer(nodeVersionID));
                
                Integer tmpNodeID = nodeIDs.get(node.getString("Name"));
                int nodeID = tmpNodeID.intValue();
                
                // Zero stands for no remote node and is written as NULL in column 6.
                int remoteNodeID = 0;
                // A remote node name must be one of this stream's nodes or the previous version's;
                // any other name stops the install.
                if (node.getString("RemoteNodeName") != null) {
                   tmpNodeID = nodeIDs.get(node.getString("RemoteNodeName"));
                   if (tmpNodeID == null) throw new DBException(new ELMessage("SYSTEMTOOLS58030", node.getString("RemoteNodeName")));
                   remoteNodeID = tmpNodeID.intValue();
                }
                pstmt.setInt(1, nodeVersionID);
                pstmt.setInt(2, streamVersionID);
                pstmt.setInt(3, nodeID);
                pstmt.setString(4, node.getString("Name"));
                pstmt.setString(5, node.getString("Host"));
                if (remoteNodeID == 0) {
                    pstmt.setNull(6, java.sql.Types.INTEGER);
                }
                else {
                    pstmt.setInt(6, remoteNodeID);
                }
                pstmt.setString(7, node.getString("Description"));
                pstmt.setString(8, node.getString("SourceID"));
                pstmt.setString(9, node.getString("DestinationID"));
                pstmt.setString(10, node.getString("UserName"));
                    pstmt.setTimestamp(11, new Timestamp(node.getDate("ModificationTime").getTime()));
                    pstmt.setString(12, node.getString("NodeType"));
                    pstmt.setString(13, node.getString("NodeFlags"));
                    if (app == null) {
                        pstmt.setNull(14, java.sql.Types.INTEGER);
                    }
                    else {
                        pstmt.setInt(14, appVersionID);
                    }
                    if (cfg == null) {
                        pstmt.setNull(15, java.sql.Types.INTEGER);
                    }
                    else {
                        pstmt.setInt(15, cfgVersionID);
                    }
                    // A node without a Scalability struct is stored with Scalability 'N' in place
                    // of a user-supplied struct.
                    DBStruct scalability = node.getStruct("Scalability");
                    if (scalability == null)
                    {
                        scalability = new DBStruct();     
                        scalability.setString("Scalability", "N");
                    }
                    pstmt.setString(16, scalability.getString("Scalability"));
                    pstmt.setString(17, scalability.getString("ScalabilityHashFields"));
                    pstmt.executeUpdate();
                    // The process count has no el_nodes column. It is stored as a node setting
                    // named NumberOfProcesses, with its int turned into a string and stamped with
                    // the JVM user name and the current time. It is then added to the node's
                    // Settings before they are upserted.
                    DBStruct numberOfProcesses = new DBStruct();
                    numberOfProcesses.setString("Value", "" + scalability.getInt("NumberOfProcesses"));
                    numberOfProcesses.setString("Name", "NumberOfProcesses");
                    numberOfProcesses.setString("UserName", System.getProperty("user.name"));
                    numberOfProcesses.setDate("ModificationTime", new Date());
                    List<DBStruct> links = node.getStructs("Links");
                    // Links, libraries and params hang off the NodeVersionID and so belong to this
                    // version only, while settings are keyed by NodeID and carry over between
                    // versions.
                    installNodeLinks(conn, nodeVersionID, links);
                    List<DBStruct> settings = node.getStructs("Settings");
                    settings.add(numberOfProcesses);
                    installNodeSettings(conn, nodeID, settings);
                    List<DBStruct> libs = node.getStructs("Libs");
                    installNodeLibs(conn, nodeVersionID, libs);
                    List<DBStruct> params = node.getStructs("Params");
                    installer.installParams(conn, "node", nodeVersionID, params);
                }
            } catch (java.sql.SQLException e) {
                logger.warning("Statement (" + insert + ") execution failed: " + e);
                throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
            } finally {
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (SQLException ign) {}
                }
            }
        }

    /**
     * Inserts one el_groups row per group with a fresh GroupVersionID from the sequence, then its
     * member nodes and params under that ID. It must run after installNodes, since member names
     * resolve through nodeVersionIDs.
     */
    protected void installGroups(Connection conn, int streamVersionID, List<DBStruct> groups)
        throws DBException {
        PreparedStatement pstmt = null;
        String insert = "insert into el_groups (GroupVersionID, StreamVersionID, Name, Description, NodeType, CfgName, UserName, ModificationTime) values(?, ?, ?, ?, ?, ?, ?, ?)";
        DBSequenceLoader seqLoader = new DBSequenceLoader();
        DBPackageInstaller installer = DaoFactory.getInstance().getPackageInstaller();
        try {
            pstmt = conn.prepareStatement(insert);
            for (int i = 0; i < groups.size(); i++) {
                DBStruct group = groups.get(i);
                int groupVersionID = seqLoader.getGroupVersionID(conn);
                pstmt.setInt(1, groupVersionID);
                pstmt.setInt(2, streamVersionID);
                pstmt.setString(3, group.getString("Name"));
                pstmt.setString(4, group.getString("Description"));
                pstmt.setString(5, group.getString("NodeType"));
                pstmt.setString(6, group.getString("CfgName"));
                pstmt.setString(7, group.getString("UserName"));
                pstmt.setTimestamp(8, new Timestamp(group.getDate("ModificationTime").getTime()));
                pstmt.executeUpdate();
                List<DBStruct> groupNodes = group.getStructs("GroupNodes");
                installGroupNodes(conn, groupVersionID, groupNodes);
                List<DBStruct> params = group.getStructs("Params");
                installer.installParams(conn, "group", groupVersionID, params);
            }
        } catch (java.sql.SQLException e) {
            logger.warning("Statement (" + insert + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ign) {}
            }
        }
    }
    
    /**
     * Params belong to a single version: each is inserted as a new row keyed by the stream version
     * ID. There is no lookup of existing rows, so a parameter repeated in the list is inserted
     * twice.
     */
    protected void installStreamParams(Connection conn, int streamVersionID, List<DBStruct> params)
        throws DBException {
        PreparedStatement pstmt = null;
        String insert = "insert into el_stream_params(StreamVersionID, Parameter, Value, Description, UserName, ModificationTime) values(?, ?, ?, ?, ?, ?)";
            try {
                pstmt = conn.prepareStatement(insert);
                for (int i = 0; i < params.size(); i++) {
                    DBStruct param = params.get(i);
                    pstmt.setInt(1, streamVersionID);
                    pstmt.setString(2, param.getString("Parameter"));
                    pstmt.setString(3, param.getString("Value"));
                    pstmt.setString(4, param.getString("Description"));
                    pstmt.setString(5, param.getString("UserName"));
                    pstmt.setTimestamp(6, new Timestamp(param.getDate("ModificationTime").getTime()));
                    pstmt.executeUpdate();
                }
            } catch (java.sql.SQLException e){
                logger.warning("Statement (" + insert + ") execution failed: " + e);
                throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
            } finally {              
                if (pstmt != null) { try {pstmt.close();} catch (SQLException ign) {} }   
            } 
        }
    
    /**
     * Upserts settings per stream rather than per version. Each setting is updated by StreamID and
     * Name, and inserted only when no row matched. A new install therefore overwrites values left
     * by earlier versions, and settings missing from the list keep their old rows. It reads the
     * streamID field, so loadStreamID must have run first.
     */
    protected void installStreamSettings(Connection conn, List<DBStruct> settings) throws DBException {
        PreparedStatement pstmt = null;
        PreparedStatement pstmt2 = null;            
        try {              
            pstmt = conn.prepareStatement("update el_stream_settings set UserName=?, ModificationTime=?, Value=? where StreamID=? and Name=?");
            pstmt2 = conn.prepareStatement("insert into el_stream_settings(StreamID, Name, UserName, ModificationTime, Value) values(?, ?, ?, ?, ?)");
            for (int i = 0; i < settings.size(); i++) {
                DBStruct setting = settings.get(i);
                pstmt.setString(1, setting.getString("UserName"));
                pstmt.setTimestamp(2, new Timestamp(setting.getDate("ModificationTime").getTime()));
                pstmt.setString(3, setting.getString("Value"));
                pstmt.setInt(4, streamID);
                pstmt.setString(5, setting.getString("Name"));
                // Insert the setting only when no existing row was updated
                if (pstmt.executeUpdate() == 0) {
                    pstmt2.setInt(1, streamID);
                    pstmt2.setString(2, setting.getString("Name"));
                    pstmt2.setString(3, setting.getString("UserName"));
                    pstmt2.setTimestamp(4, new Timestamp(setting.getDate("ModificationTime").getTime()));
                    pstmt2.setString(5, setting.getString("Value"));
                    pstmt2.executeUpdate();
                }
            }
        } catch (java.sql.SQLException e){
            logger.warning("Statement execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (pstmt != null) { try {pstmt.close();} catch (SQLException ign) {} }   
            if (pstmt2 != null) { try {pstmt2.close();} catch (SQLException ign) {} }   
        }
    }
    
    /**
     * Uses the same update-then-insert upsert as the stream settings, but keyed by NodeID and
     * Name. Because a NodeID survives across versions, a node keeps settings not named in this
     * install, and every row touched has its StreamID set to the current stream.
     */
    protected void installNodeSettings(Connection conn, int nodeID, List<DBStruct> settings)
            throws DBException {
        PreparedStatement pstmt = null;
            PreparedStatement pstmt2 = null;
            try {              
                pstmt = conn.prepareStatement("update el_node_settings set StreamID=?, UserName=?, ModificationTime=?, Value=? where NodeID=? and Name=?");
                pstmt2 = conn.prepareStatement("insert into el_node_settings(NodeID, Name, StreamID, UserName, ModificationTime, Value) values(?, ?, ?, ?, ?, ?)");
                for (int i = 0; i < settings.size(); i++) {
                    DBStruct setting = settings.get(i);
                    pstmt.setInt(1, streamID);
                    pstmt.setString(2, setting.getString("UserName"));
                    pstmt.setTimestamp(3, new Timestamp(setting.getDate("ModificationTime").getTime()));
                    pstmt.setString(4, setting.getString("Value"));
                    pstmt.setInt(5, nodeID);
                    pstmt.setString(6, setting.getString("Name"));
                    if (pstmt.executeUpdate() == 0) {
                        pstmt2.setInt(1, nodeID);
                        pstmt2.setString(2, setting.getString("Name"));
                        pstmt2.setInt(3, streamID);
                        pstmt2.setString(4, setting.getString("UserName"));
                        pstmt2.setTimestamp(5, new Timestamp(setting.getDate("ModificationTime").getTime()));
                        pstmt2.setString(6, setting.getString("Value"));
                        pstmt2.executeUpdate();
                    }
                }
            } catch (java.sql.SQLException e) {
                logger.warning("Statement execution failed: " + e);
                throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
            } finally {
                if (pstmt != null) { try {pstmt.close();} catch (SQLException ign) {} }  
                if (pstmt2 != null) { try {pstmt2.close();} catch (SQLException ign) {} }                 
            }
        }
    
    /**
     * Joins a group version to node versions created by installNodes. Names resolve only through
     * nodeVersionIDs, not nodeIDs, so a member that is not among the installed node rows fails
     * with SYSTEMTOOLS58031.
     */
    protected void installGroupNodes(Connection conn, int groupVersionID, List<DBStruct> nodes)
            throws DBException {
        String insert = "insert into el_group_nodes(GroupVersionID, NodeVersionID) values(?, ?)";
        PreparedStatement pstmt = null;
        Integer tmpNodeVersionID = null;
        try {
            pstmt = conn.prepareStatement(insert);
            for (int i = 0; i < nodes.size(); i++) {
                DBStruct node = nodes.get(i);
                pstmt.setInt(1, groupVersionID);
                tmpNodeVersionID = nodeVersionIDs.get(node.getString("Name"));
                if (tmpNodeVersionID == null)
                {
                    throw new DBException(new ELMessage("SYSTEMTOOLS58031", node.getString("Name")));
                }
                pstmt.setInt(2, tmpNodeVersionID);
                pstmt.executeUpdate();
            }
        } catch (java.sql.SQLException e) {
            logger.warning("Statement (" + insert + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ign) {}
            }
        }
    }

    /**
     * The writing node is stored by NodeID, not by version ID, and resolves through nodeIDs. It
     * may therefore name any node of this install or of the previous version; an unknown name
     * fails with SYSTEMTOOLS58028.
     */
    protected void installNodeLinks(Connection conn, int nodeVersionID, List<DBStruct> links)
            throws DBException {
        PreparedStatement pstmt = null;
        String insert = "insert into el_node_links(LinkName, NodeVersionID, WritingNodeID, LinkCopyNumber, RemoveLink, Direction, UserName, ModificationTime, Type) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        Integer nodeID = null;
        try {
            pstmt = conn.prepareStatement(insert);
            for (int i = 0; i < links.size(); i++) {
                DBStruct link = links.get(i);
                pstmt.setString(1, link.getString("LinkName"));
                pstmt.setInt(2, nodeVersionID);
                nodeID = nodeIDs.get(link.getString("WritingNodeName"));
                if (nodeID == null)
                {
                    throw new DBException(new ELMessage("SYSTEMTOOLS58028", link.getString("WritingNodeName")));
                }
                pstmt.setInt(3, nodeID);
                pstmt.setInt(4, link.getInt("LinkCopyNumber"));
                pstmt.setString(5, link.getString("RemoveLink"));
                pstmt.setString(6, link.getString("Direction"));
                pstmt.setString(7, link.getString("UserName"));
                pstmt.setTimestamp(8, new Timestamp(link.getDate("ModificationTime").getTime()));
                pstmt.setString(9, link.getString("Type"));
                pstmt.executeUpdate();
            }
        } catch (java.sql.SQLException e) {
            logger.warning("Statement (" + insert + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ign) {}
            }
        }
    }

    /**
     * Each library is resolved to its LibVersionID by DBPackageLoader and joined to the node
     * version. The presence check in installStreamConfig has already run for these libraries
     * before any insert.
     */
    protected void installNodeLibs(Connection conn, int nodeVersionID, List<DBStruct> libs)
            throws DBException {
        String insert = "insert into el_libs_in_nodes(NodeVersionID, LibVersionID) values(?, ?)";
        PreparedStatement pstmt = null;
        DBPackageLoader loader = new DBPackageLoader();
        try {
            pstmt = conn.prepareStatement(insert);
            for (int i = 0; i < libs.size(); i++) {
                DBStruct lib = libs.get(i);
                pstmt.setInt(1, nodeVersionID);
                int libVersionID = loader.loadLibVersionID(conn, lib);
                pstmt.setInt(2, libVersionID);
                pstmt.executeUpdate();
            }
        } catch (java.sql.SQLException e) {
            logger.warning("Statement (" + insert + ") execution failed: " + e);
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ign) {}
            }
        }
    }

    /**
     * Replaces nodeIDs with the name-to-NodeID map of the stream's highest StreamVersion. It is
     * called before this install's version row exists, so that is the previous version; for a new
     * stream no rows match and the map is empty. The parameter shadows the streamID field.
     */
    protected void loadNodeIDs(Connection conn, int streamID) throws DBException {
        Statement stmt = null;
        ResultSet result = null;
        // Node IDs of the latest version of the stream
        String select = "select en.Name, en.NodeID from el_nodes en, el_stream_versions esv where en.StreamVersionID=esv.StreamVersionID and esv.StreamID="+streamID+" and esv.StreamVersion = (select max(StreamVersion) from el_stream_versions where StreamID="+streamID+")";
        try {
            stmt = conn.createStatement();
            result = stmt.executeQuery(select);
            // A new map is created each call, so names from an earlier call on this instance are
            // dropped.
            nodeIDs = new HashMap<>();
            while (result.next()) {
                nodeIDs.put(result.getString("Name"), new Integer(result.getInt("NodeID")));
            } 
        } catch (java.sql.SQLException e){
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));                             
        } finally {                        
            if (result != null) { try {result.close();} catch (SQLException ign) {} }
            if (stmt != null) { try {stmt.close();} catch (SQLException ign) {} }             
        }                   
            
    }
    
    /**
     * Looks the stream up by Name. An existing stream keeps its StreamID, gets StreamVersion one
     * above its highest version, and has Deleted reset to '0', so installing over a deleted stream
     * restores it. An unknown name gets a new ID from the sequence, a new el_streams row and
     * StreamVersion 1. Either way the version is written back into the struct, where
     * installStreamConfig reads it for the version and log rows.
     */
    protected void loadStreamID(Connection conn, DBStruct struct) throws DBException {
        Statement stmt = null;
        PreparedStatement selectStmt = null;
        PreparedStatement pstmt = null;
        ResultSet result = null;
        String sql = "select StreamID from el_streams where name=?";
        String insert = "insert into el_streams(StreamID, Name, Description, Deleted) values(?, ?, ?, ?)";
        String update = "update el_streams set deleted='0' where StreamID=";
        
        try {            
            selectStmt = conn.prepareStatement(sql);
            selectStmt.setString(1, struct.getString("Name"));
            result = selectStmt.executeQuery();
            if (result.next()) {
                streamID = result.getInt("StreamID");
                newStream = false;
                // For an existing stream, newStream stays false, so installStreamConfig adds no
                // el_stream_log row.
                struct.setInt("StreamVersion", getNextStreamVersion(conn, streamID));
                update = update + streamID; 
                stmt = conn.createStatement();
                stmt.executeUpdate(update);
            } else {
                DBSequenceLoader loader = new DBSequenceLoader();
                streamID = loader.getStreamID(conn);
                pstmt = conn.prepareStatement(insert);
                pstmt.setInt(1, streamID);
                pstmt.setString(2, struct.getString("Name"));
                pstmt.setString(3, struct.getString("Description"));
                pstmt.setString(4, "0");
                pstmt.executeUpdate();
                struct.setInt("StreamVersion", 1);
                newStream = true;
            }                
        } catch (java.sql.SQLException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.toString()));                 
        } finally {
            if (result != null) { try {result.close();} catch (SQLException ign) {} }
            if (selectStmt != null) { try {selectStmt.close();} catch (SQLException ign) {} }
            if (stmt != null) { try {stmt.close();} catch (SQLException ign) {} }            
            if (pstmt != null) { try { pstmt.close(); } catch (SQLException ignore) { } }
        }        
    }
    
    /**
     * MAX over the stream's versions gives one row; with no versions it is SQL NULL, which getInt
     * reads as 0, so the result is 1. Example: a highest version of 3 returns 4. The value -1 is
     * returned only if the query yields no row.
     */
    private int getNextStreamVersion(Connection conn, int streamID) throws DBException {
        ResultSet result = null;
        Statement stmt = null;
        int ret = -1;
        String select = "select MAX(StreamVersion) from el_stream_versions where StreamID=" + streamID; 
        try {
            stmt = conn.createStatement();
            result = stmt.executeQuery(select);
            if (result.next()) {
                ret = result.getInt(1) + 1;
            }
        } catch (java.sql.SQLException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58002", e.getMessage()));
        } finally {
            if (stmt != null) { try {stmt.close();} catch (SQLException ign) {} }
        }
        return ret;
    }
    
}
