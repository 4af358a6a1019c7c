/*
 * Replaces every row of el_system_messages with the list from Messages.getSystemMessages() in one
 * transaction: it deletes all rows, inserts one row per message, then commits. An SQLException
 * rolls back, so the earlier rows stay, and both pool and SQL errors reach the caller as
 * DBException.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.common.misc.SystemMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * This class contains methods for copying the system messages to the database table.
 */
public class DBMessageLoader {
    public void addMessages() throws DBException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = DBConnectionPoolManager.getConnection(DB.poolID);
            // With auto-commit off, the delete and the inserts commit together, so a failed insert
            // cannot leave the table emptied.
            conn.setAutoCommit(false);

            String delete = "delete from el_system_messages";
            pstmt = conn.prepareStatement(delete);
            pstmt.executeUpdate();
            // The delete statement is closed here because pstmt is then reused for the inserts,
            // and the finally block closes only the last statement it holds.
            try {pstmt.close();} catch (SQLException ign) {}

            String insert = "insert into el_system_messages(key, type, message, explanation) values(?, ?, ?, ?)";
            pstmt = conn.prepareStatement(insert);
            List<SystemMessage> messages = Messages.getSystemMessages();
            // Each message gets its own executeUpdate; an empty list commits an empty table.
            for (int i = 0; i < messages.size(); i++) {
                SystemMessage msg = messages.get(i);
                pstmt.setString(1, msg.getKey());
                pstmt.setString(2, msg.getType());
                pstmt.setString(3, msg.getMessage());
                pstmt.setString(4, msg.getExplanation());
                pstmt.executeUpdate();
            }

            conn.commit();
        } catch (DBConnectionPoolException e) {
            throw new DBException(new ELMessage("SYSTEMTOOLS58001", e.getMessage()));
        } catch (SQLException e) {
            if (conn != null) {
                try {conn.rollback();} catch (SQLException ign) {}
            }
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

}
