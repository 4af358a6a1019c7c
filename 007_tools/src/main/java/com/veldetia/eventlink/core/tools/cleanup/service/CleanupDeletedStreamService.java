package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.services.orders.OrderConstants.Status;
import com.veldetia.eventlink.services.orders.OrderType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Removes the streams and stream versions marked as deleted, with the rows that depend on them.
 * The Node Manager deletes the directories of a stream on a DELETE_STREAM order and reads the
 * stream's rows to do so: a run gives that order for each deleted stream that has none waiting,
 * and removes the stream's rows in a later run, once the order has completed (or been ignored) on
 * every host that took it. A deleted version of a stream that is not deleted owns no directories,
 * so its rows go at once.
 */
public class CleanupDeletedStreamService extends AbstractCleanupService {

    /** Deletes the rows of a stream version, given its id. */
    private static final String[] VERSION_ROWS = {
        "delete from el_node_params where nodeversionid in (select nodeversionid from el_nodes where streamversionid = ?)",
        "delete from el_node_links where nodeversionid in (select nodeversionid from el_nodes where streamversionid = ?)",
        "delete from el_libs_in_nodes where nodeversionid in (select nodeversionid from el_nodes where streamversionid = ?)",
        "delete from el_group_nodes where groupversionid in (select groupversionid from el_groups where streamversionid = ?)",
        "delete from el_group_params where groupversionid in (select groupversionid from el_groups where streamversionid = ?)",
        "delete from el_groups where streamversionid = ?",
        "delete from el_nodes where streamversionid = ?",
        "delete from el_stream_params where streamversionid = ?",
        "delete from el_stream_metadata where streamversionid = ?",
        "delete from el_exec_node_settings where streamversionid = ?",
        "delete from el_exec_nodes where streamversionid = ?",
        "delete from el_exec_dirnodes where streamversionid = ?",
        "delete from el_exec_streams where streamversionid = ?",
        "delete from el_stream_versions where streamversionid = ?" };

    /** Deletes the rows of a stream, given its id, once its versions are gone. */
    private static final String[] STREAM_ROWS = {
        "delete from el_stream_settings where streamid = ?",
        "delete from el_stream_log where streamid = ?",
        "delete from el_stream_host_log where streamid = ?",
        "delete from el_stream_group_membership where streamid = ?",
        "delete from el_node_settings where streamid = ?",
        "delete from el_node_log where streamid = ?",
        "delete from el_stream_buffers where streamid = ?",
        "delete from el_streams where streamid = ?" };

    /** Host order states after which the directories of the stream are gone. */
    private static final List<String> DONE = Arrays.asList(Status.COMPLETED.name(), Status.IGNORED.name());

    /** The final host order states. */
    private static final List<String> ENDED = Arrays.asList(Status.COMPLETED.name(), Status.IGNORED.name(),
            Status.FAILED.name(), Status.ABORTED.name());

    /**
     * Each execute call of this instance appends its lines here.
     */
    private final List<String> deletedStreams = new ArrayList<String>();

    public CleanupDeletedStreamService(DbConnection dbConnection) {
        super(dbConnection);
    }

    @Override
    public boolean execute() throws CleanupException {
        try (Connection conn = dbConnection.getConnection()) {
            // One transaction per run: every delete and order insert is committed together at the
            // end. On an exception, the commit is never reached.
            conn.setAutoCommit(false);
            for (String[] stream : select(conn, "select streamid, name from el_streams where deleted = 1 order by streamid")) {
                Long streamId = Long.valueOf(stream[0]);
                // Ordered by streamversion, so the last entry is the highest version.
                List<String[]> versions = select(conn,
                        "select streamversionid, streamversion from el_stream_versions where streamid = ? order by streamversion", streamId);
                List<String> states = new ArrayList<String>();
                // This reads the latest DELETE_STREAM order of the stream. With no order there are
                // no rows; an order with no host orders yet gives one null status, which is in
                // neither DONE nor ENDED and so waits.
                for (String[] hostOrder : select(conn, "select h.status from el_nm_orders o left join el_nm_host_orders h on h.orderid = o.orderid"
                        + " where o.orderid = (select max(orderid) from el_nm_orders where type = ? and streamid = ?)",
                        OrderType.DELETE_STREAM.name(), streamId)) {
                    states.add(hostOrder[0]);
                }
                // A stream with no versions owns no directories and goes at once. Otherwise every
                // host must have COMPLETED or IGNORED the order.
                if (versions.isEmpty() || !states.isEmpty() && DONE.containsAll(states)) {
                    // el_node_param_file is reached through el_nodes, so it must go before
                    // VERSION_ROWS deletes the nodes.
                    update(conn, "delete from el_node_param_file where nodeid in (select n.nodeid from el_nodes n, el_stream_versions v"
                            + " where n.streamversionid = v.streamversionid and v.streamid = ?)", streamId);
                    for (String[] version : versions) {
                        update(conn, VERSION_ROWS, Long.valueOf(version[0]));
                    }
                    update(conn, STREAM_ROWS, streamId);
                } else if (states.isEmpty() || ENDED.containsAll(states)) {
                    // Reached with no order yet, or when every host order has ended and at least
                    // one FAILED or ABORTED; for example [COMPLETED, FAILED] gives a new order.
                    // The order names the highest version, and info1 names the stream.
                    update(conn, "insert into el_nm_orders (ordergivenat, username, type, streamid, streamversionid, info1) values (?, ?, ?, ?, ?, ?)",
                            new Timestamp(System.currentTimeMillis()), System.getProperty("user.name"), OrderType.DELETE_STREAM.name(),
                            streamId, Long.valueOf(versions.get(versions.size() - 1)[0]), stream[1]);
                } else {
                    // the order is still waiting for the Node Manager
                    continue;
                }
                // Listed both when the rows go and when only the order is given.
                for (String[] version : versions) {
                    deletedStreams.add(StringUtil.printf("%->35s %->15s", new String[] { stream[1], version[1] }));
                }
            }
            // Deleted versions of streams still in use own no directories, so their rows go
            // without an order.
            for (String[] version : select(conn, "select v.streamversionid, s.name, v.streamversion from el_stream_versions v, el_streams s"
                    + " where v.streamid = s.streamid and v.deleted = 1 and s.deleted = 0 order by s.name, v.streamversion")) {
                update(conn, VERSION_ROWS, Long.valueOf(version[0]));
                deletedStreams.add(StringUtil.printf("%->35s %->15s", new String[] { version[1], version[2] }));
            }
            conn.commit();
            return true;
        } catch (SQLException e) {
            throw new CleanupException(e, "SYSTEMTOOLS58002", new Object[] { e.getMessage() });
        }
    }

    /**
     * The stream versions the last run deleted or gave the DELETE_STREAM order for, as lines of
     * name and version.
     */
    public List<String> getDeletedStreams() {
        return deletedStreams;
    }

    /**
     * Every column is read as text. Callers parse ids back with Long.valueOf.
     */
    private static List<String[]> select(Connection conn, String sql, Object... params) throws SQLException {
        List<String[]> rows = new ArrayList<String[]>();
        try (PreparedStatement select = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                select.setObject(i + 1, params[i]);
            }
            ResultSet result = select.executeQuery();
            while (result.next()) {
                String[] row = new String[result.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = result.getString(i + 1);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Parameters bind in order from index 1, and each type is chosen by setObject.
     */
    private static void update(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement update = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                update.setObject(i + 1, params[i]);
            }
            update.executeUpdate();
        }
    }

    /**
     * Statements run in array order. Rows found through el_nodes, el_groups or a version go before
     * those rows, and the version or stream row goes last.
     */
    private static void update(Connection conn, String[] statements, Long id) throws SQLException {
        for (String sql : statements) {
            update(conn, sql, id);
        }
    }
}
