/*
 * Works out run states for event streams and their nodes by reading the node log, stream log,
 * pending-order view and host status view through pooled JDBC connections. Each loader opens its
 * own connection, runs one query, fills a string-keyed result and closes everything in its finally
 * block, so each result is a separate snapshot. The stream-level methods apply a fixed precedence:
 * PENDING first, then UNKNOWN when a host is FAILED or STOPPED, then FAILED, then a merge of
 * STOPPED and RUNNING nodes into STOPPED, RUNNING or PARTIAL. The node-level method applies only
 * the host check to the node's own status.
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no fields; every call queries the database afresh, so two calls may see different data.
 */
public class DBStatusLoader {

    /**
     * Returns PENDING, UNKNOWN, FAILED, STOPPED, RUNNING or PARTIAL, or the empty string when the
     * stream has no active node rows. It checks these in that order and makes up to four queries,
     * and each earlier check returns before the later queries run.
     */
    public String getStreamStatus(StreamId streamId)
            throws DBException {
        String status = "";
        // Checked first, so a pending stream reports PENDING even when its hosts are down, and no
        // node or host query runs in that case.
        boolean stream_pending = isStreamPending(streamId);
        if (stream_pending) {
            status = "PENDING"; // the stream is pending
            return status;
        }
        // Hosts come from every node-log row of the stream, active or not. A host missing from the
        // status view maps to null and does not make the stream UNKNOWN.
        List<String> hostList = loadStreamHosts(streamId);
        Map<String, String> hostStatuses = loadHostStatuses();
        for (int itr = 0; itr < hostList.size(); itr++) {
            String hostStatus = hostStatuses.get(hostList.get(itr));
            if ("FAILED".equals(hostStatus) || "STOPPED".equals(hostStatus)) {
                status = "UNKNOWN"; // the host's status is unknown => so does the stream
                return status;
            }
        }
        // Only active node rows count here, and null statuses already arrive as STOPPED, so
        // nodeStatus is never null below.
        Map<String, String> nodes = getNodeStatuses(streamId);
        Iterator<String> iter = nodes.values().iterator();
        while (iter.hasNext()) {
            String nodeStatus = iter.next();
            // FAILED wins outright and stops the loop, so the answer does not depend on the map's
            // iteration order: RUNNING, STOPPED and FAILED in any order yield FAILED.
            if (nodeStatus.equals("FAILED")) {
                status = "FAILED"; // one of the nodes have failed status
                break;
            }
            // STOPPED and RUNNING fold together: whichever comes first sets the status and the
            // other turns it into PARTIAL, so RUNNING then STOPPED and STOPPED then RUNNING both
            // give PARTIAL. Any other node status leaves the value unchanged.
            if (nodeStatus.equals("STOPPED")) {
                if (status.equals("")) {
                    status = "STOPPED";
                } else if (status.equals("RUNNING")) {
                    status = "PARTIAL";
                }
            }
            if (nodeStatus.equals("RUNNING")) {
                if (status.equals("")) {
                    status = "RUNNING";
                } else if (status.equals("STOPPED")) {
                    status = "PARTIAL";
                }
            }
        }
        // With no active nodes the loop never runs and the empty string is returned.
        return status;
    }

    /**
     * Computes the same states for every stream in one pass over the active nodes of streams whose
     * CurrentStreamVersionID is positive, using five bulk queries instead of per-stream ones. A
     * stream appears in the result only if it has at least one such node, and its value is refined
     * once per node.
     */
    public Map<String, String> getStreamStatuses()
            throws DBException {
        Map<String, String> statuses = new HashMap<String, String>();
        Map<String, String> nodes = getNodeStatuses();
        Set<String> pending = loadPendingStreams();
        Map<String, String> streams = getNodeStreams();
        Map<String, String> hosts = loadNodeHosts();
        Map<String, String> hostStatuses = loadHostStatuses();
        // Node and stream IDs are strings here, so the pending set, node-to-stream map and
        // node-to-host map must all be keyed by the same getString forms for the lookups to match.
        for (Map.Entry<String, String> entry : nodes.entrySet()) {
            String nodeID = entry.getKey();
            String nodeStatus = entry.getValue();
            String streamID = streams.get(nodeID);
            String nodeHost = hosts.get(nodeID);
            String hostStatus = hostStatuses.get(nodeHost);
            boolean isPending = pending.contains(streamID);
            // Starts from what earlier nodes of the same stream left, so each node refines that
            // value; the first node of a stream starts from the empty string.
            String status = statuses.get(streamID);
            if (status == null) {
                status = "";
            }
            // PENDING is written again for every node of a pending stream, so it is also the final
            // value.
            if (isPending) {
                status = "PENDING"; // the stream is pending
                statuses.put(streamID, status);
                continue;
            }
            // UNKNOWN is stored and the node skipped. A later node of the same stream on a host
            // that is not FAILED or STOPPED starts from UNKNOWN, which STOPPED and RUNNING leave
            // as is but FAILED replaces.
            if ("FAILED".equals(hostStatus) || "STOPPED".equals(hostStatus)) {
                status = "UNKNOWN"; // the host's status is unknown => so does the stream
                statuses.put(streamID, status);
                continue;
            }
            // There is no early exit here. FAILED still survives later STOPPED and RUNNING nodes,
            // because those only change the empty string, RUNNING or STOPPED.
            if (nodeStatus.equals("FAILED")) {
                status = "FAILED"; // one of the nodes have failed status
            }

            if (nodeStatus.equals("STOPPED")) {
                if (status.equals("")) {
                    status = "STOPPED";
                } else if (status.equals("RUNNING")) {
                    status = "PARTIAL";
                }
            }
            if (nodeStatus.equals("RUNNING")) {
                if (status.equals("")) {
                    status = "RUNNING";
                } else if (status.equals("STOPPED")) {
                    status = "PARTIAL";
                }
            }
            statuses.put(streamID, status);
        }
        return statuses;
    }

    /**
     * Returns "" when the node has no active row, and STOPPED when its Status is null. A FAILED or
     * STOPPED host turns either of these into UNKNOWN, even when no active row exists; a host
     * without a status (a node that never ran) leaves it.
     */
    public String getNodeStatus(int nodeID)
            throws DBException {
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        String nodeStatus = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            // Only the row flagged activenode = 1 is read; if several match, the first one
            // returned is used.
            result = stmt.executeQuery("SELECT Status FROM el_node_log WHERE NodeID = " + nodeID + " AND activenode = 1");
            if (result.next()) {
                nodeStatus = result.getString("Status");
                if (nodeStatus == null) {
                    nodeStatus = "STOPPED";
                }
            } else {
                nodeStatus = "";
            }

            // The host is looked up from any log row of the node, not only the active one, which
            // is how it can turn an empty result into UNKNOWN.
            String host = loadNodeHosts(nodeID);
            // All host statuses are loaded and one is looked up, so a host absent from the view
            // gives null here, whereas loadHostStatus would give STOPPED.
            Map<String, String> hostStatuses = loadHostStatuses();
            String hostStatus = hostStatuses.get(host);
            if ("FAILED".equals(hostStatus) || "STOPPED".equals(hostStatus)) {
                nodeStatus = "UNKNOWN";
            }

        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return nodeStatus;
    }

    /**
     * Maps node ID to status for active nodes of streams with a positive CurrentStreamVersionID;
     * this join is what limits getStreamStatuses to such streams.
     */
    public Map<String, String> getNodeStatuses()
            throws DBException {
        Map<String, String> statuses = new HashMap<String, String>();
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT NodeID, Status FROM el_node_log N, el_stream_log S " + "WHERE N.StreamID = S.StreamID and S.CurrentStreamVersionID > 0 and N.activenode = 1");
            while (result.next()) {
                String node = result.getString("NodeID");
                String nodeStatus = result.getString("Status");
                // A null status counts as STOPPED, so callers compare values without null checks.
                if (nodeStatus == null) {
                    nodeStatus = "STOPPED";
                }
                // If a node has more than one qualifying row, the last row read replaces the
                // earlier ones.
                statuses.put(node, nodeStatus);
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return statuses;
    }

    /**
     * Does the same for one stream but without the version join, so a stream whose current version
     * is not positive still reports its active nodes here.
     */
    public Map<String, String> getNodeStatuses(StreamId streamID)
            throws DBException {
        Map<String, String> statuses = new HashMap<String, String>();
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT NodeID, Status FROM el_node_log " + "WHERE StreamID = " + streamID.getValue() + " AND activenode = 1");
            while (result.next()) {
                String node = result.getString("NodeID");
                String nodeStatus = new String();
                nodeStatus = result.getString("Status");
                if (nodeStatus == null) {
                    nodeStatus = "STOPPED";
                }
                statuses.put(node, nodeStatus);
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return statuses;
    }

    /**
     * Collects the IDs of streams that have a PENDING row in the pending-orders view, as strings,
     * for membership tests against stream IDs read with getString.
     */
    protected Set<String> loadPendingStreams()
            throws DBException {
        Set<String> statuses = new HashSet<String>();
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT StreamID FROM el_v_pending_orders WHERE Status = 'PENDING'");
            while (result.next()) {
                String StreamID = result.getString("StreamID");
                statuses.add(StreamID);
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return statuses;
    }

    /**
     * True when the pending-orders view holds a PENDING row for this stream.
     */
    protected boolean isStreamPending(StreamId streamID)
            throws DBException {
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        String streamStatus = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT Status FROM el_v_pending_orders " + "WHERE Status = 'PENDING' AND STREAMID = " + streamID.getValue());
            if (result.next()) {
                streamStatus = result.getString("Status");
            } else {
                // When there is no row, the status becomes the empty string, so the final
                // comparison never sees null.
                streamStatus = "";
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        // The query only returns rows whose Status is 'PENDING', so this is true when a row was
        // found and false for the empty string.
        return streamStatus.equalsIgnoreCase("PENDING");
    }

    /**
     * Looks up one host with a bound parameter and returns STOPPED when the view has no row for
     * it.
     */
    protected String loadHostStatus(String host)
            throws DBException {
        Connection conn = null;
        ResultSet result = null;
        PreparedStatement stmt = null;
        String hostStatus = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.prepareStatement("SELECT Status FROM el_v_host_nm_status " + "WHERE Host = ?");
            stmt.setString(1, host);
            result = stmt.executeQuery();
            if (result.next()) {
                // Appending "" turns a null Status into the text "null" rather than null.
                hostStatus = result.getString("Status") + "";
            } else {
                hostStatus = "STOPPED";
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return hostStatus;
    }

    /**
     * Maps host to status for every row of the host status view. Hosts absent from the view are
     * simply missing keys, so lookups on them yield null.
     */
    protected Map<String, String> loadHostStatuses()
            throws DBException {
        Map<String, String> statuses = new HashMap<String, String>();
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT Host, Status FROM el_v_host_nm_status ");
            while (result.next()) {
                // A null Host becomes the key "null", while a null Status is stored as null.
                String host = result.getString("Host") + "";
                String hostStatus = new String();
                hostStatus = result.getString("Status");
                // A repeated host keeps the status of the last row read.
                statuses.put(host, hostStatus);
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return statuses;
    }

    /**
     * Lists each distinct host named in any node-log row of the stream, regardless of activenode.
     */
    protected List<String> loadStreamHosts(StreamId streamID)
            throws DBException {
        List<String> hosts_lst = new ArrayList<String>();
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT distinct Host FROM el_node_log " + "WHERE StreamID = " + streamID.getValue());
            while (result.next()) {
                // A null host is added as "null", the same form loadHostStatuses uses for its
                // keys.
                String host = result.getString("Host") + "";
                hosts_lst.add(host);
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return hosts_lst;
    }

    /**
     * Returns the host of the last row read for the node, or the empty string when there is none.
     * With several rows and no ORDER BY, which row comes last is left to the database.
     */
    protected String loadNodeHosts(int nodeID)
            throws DBException {
        String host = "";
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT Host FROM el_node_log " + "WHERE NodeID = " + nodeID);
            while (result.next()) {
                host = result.getString("Host") + "";
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return host;
    }

    /**
     * Maps node ID to host over all node-log rows; for a node with several rows, the last row read
     * wins.
     */
    protected Map<String, String> loadNodeHosts()
            throws DBException {
        Map<String, String> node_host = new HashMap<String, String>();
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT nodeid, Host FROM el_node_log ");
            while (result.next()) {
                String NodeID = result.getString("NodeID");
                String host = result.getString("Host") + "";
                node_host.put(NodeID, host);
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return node_host;
    }

    /**
     * Maps node ID to stream ID over all node-log rows, active or not; getStreamStatuses uses it
     * to group node statuses by stream.
     */
    protected Map<String, String> getNodeStreams()
            throws DBException {
        Map<String, String> nodes = new HashMap<String, String>();
        Connection conn = null;
        ResultSet result = null;
        Statement stmt = null;
        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            stmt = conn.createStatement();
            result = stmt.executeQuery("SELECT nodeid ,streamid FROM el_node_log ");
            while (result.next()) {
                String nodeID = result.getString("nodeid");
                // JDBC matches column labels case-insensitively, so "StreamID" reads the selected
                // streamid column.
                String streamID = result.getString("StreamID");
                nodes.put(nodeID, streamID);
            }
        } catch (DBConnectionPoolException e1) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e1.toString()));
        } catch (SQLException e2) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58024", e2.toString()));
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
        return nodes;
    }
}
