package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.services.orders.OrderConstants.Status;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Removes the orders older than the given days.
 */
public class CleanupOrderService extends AbstractCleanupService {

    /**
     * The orders given before the time parameter, but for those with a host order that is not yet
     * in a final state.
     */
    private static final String OLD_ORDERS = "select orderid from el_nm_orders o where ordergivenat < ? and not exists "
            + "(select * from el_nm_host_orders h where h.orderid = o.orderid and (h.status is null or h.status not in (?, ?, ?, ?)))";

    /**
     * These bind parameters 2 to 5 in this order, so there must be exactly as many as the four ?
     * in the not in list.
     */
    private static final Status[] FINAL_STATES = { Status.COMPLETED, Status.FAILED, Status.IGNORED, Status.ABORTED };

    public CleanupOrderService(DbConnection dbConnection) {
        super(dbConnection);
    }

    /**
     * Deletes the old orders with their phases and host orders in one transaction.
     */
    @Override
    public boolean execute() throws CleanupException {
        try (Connection conn = dbConnection.getConnection()) {
            // All three deletes commit together or not at all.
            conn.setAutoCommit(false);
            Timestamp olderThan = olderThan();
            // Each delete evaluates OLD_ORDERS again, so el_nm_orders has to come last. If it went
            // first, the child deletes would find no orders. Host orders of an unfinished order
            // are never selected, so that order stays excluded in the last statement too.
            for (String table : new String[] { "el_nm_order_phases", "el_nm_host_orders", "el_nm_orders" }) {
                try (PreparedStatement delete = conn.prepareStatement("delete from " + table + " where orderid in (" + OLD_ORDERS + ")")) {
                    delete.setTimestamp(1, olderThan);
                    for (int i = 0; i < FINAL_STATES.length; i++) {
                        // The states are matched by their enum names, starting at parameter 2
                        // after the time.
                        delete.setString(i + 2, FINAL_STATES[i].name());
                    }
                    delete.executeUpdate();
                }
            }
            conn.commit();
            return true;
        } catch (SQLException e) {
            throw new CleanupException(e, "SYSTEMTOOLS58002", new Object[] { e.getMessage() });
        }
    }
}
