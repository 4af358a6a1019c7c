package com.veldetia.eventlink.core.tools.lookup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * LookupTableUtil
 * Utility class to control the lookup table LOCK/UNLOCK mechanism
 */
public class LookupTableUtil {
	
    /* Variable definition for queue table */
    private static final String QUEUE_TASK_USER="Administrator";
    private static final String QUEUE_TASK_SESSION = "System_tools_Lookup_Table_action";
    private static final String QUEUE_TASK_TYPE = "TABLE";
    public static final String QUEUE_TASK_ACTION_EXP = "EXP";
    public static final String QUEUE_TASK_ACTION_IMP = "IMP";
    private static final String QUEUE_TASK_STATUS = "REQ";    



    /**
     * Lock one lookup table for action
     * @param tableName the lookup table name
     * @param action action made on the table
     * @return The unique task id that is stored in the queue table 
     * @throws SQLException If database manipulation error happens
     */
    public static Long lockLookupTable(Connection conn, String tableName, String action) throws SQLException {

        PreparedStatement pstmt = null;
        try {
            /* Insert lookup table lock into GUI_TASK_QUEUE table and 
             * receive the generated task id
             */
            String insert = "insert into gui_task_queue (userid, sessionid, objectname, objecttype, action, recorded, status) values (?,?,?,?,?,?,?)";

            // The "id" column name asks the driver to hand back the generated task id; without it
            // getGeneratedKeys may return no row. In lower case, the case PostgreSQL folds names
            // to, since its driver quotes the name it is given.
            pstmt = conn.prepareStatement(insert, new String[] { "id" });
            pstmt.setString(1, QUEUE_TASK_USER);
            pstmt.setString(2, QUEUE_TASK_SESSION);
            // Names are stored upper-cased, and the lock checks upper-case their input the same
            // way, so lookups match regardless of caller case.
            pstmt.setString(3, tableName.toUpperCase());
            pstmt.setString(4, QUEUE_TASK_TYPE);
            pstmt.setString(5, action);
            pstmt.setTimestamp(6, new Timestamp((new Date()).getTime()));
            pstmt.setString(7, QUEUE_TASK_STATUS);

            pstmt.executeUpdate();
            ResultSet generatedKeys = pstmt.getGeneratedKeys();
            if(generatedKeys.next()) {
                // The returned id is the only handle for releasing this lock row later.
                return generatedKeys.getLong(1);
            }
            
            // Null means the driver returned no generated key; unlockLookupTable treats a null id
            // as nothing to release.
            return null;
            
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    /* Ignore */
                }
            }
        }
    }

    /**
     * Lock more lookup tables for action
     * @param tableNames the lookup table name list
     * @param action action made on the table
     * @return The unique task ids that have been stored in the queue table 
     * @throws SQLException If database manipulation error happens
     */
    public static List<Long> lockLookupTable(Connection conn, List<String> tableNames, String action) throws SQLException {
        
        // Ids are kept in input order and may contain null entries where no key came back.
        List<Long> idList = new ArrayList<Long>();
        for(String tableName : tableNames) {
            // Each table is locked separately with no rollback here, so if a later insert throws,
            // the rows already inserted stay and their ids are lost to the caller.
            idList.add(lockLookupTable(conn, tableName, action));
        }
        
        return idList;
    }


    /**
     * Unlock one lookup table after action
     * @param id Unique identifier of the task that written in the queue table
     * @throws SQLException If database manipulation error happens
     */
    public static void unlockLookupTable(Connection conn, Long id) throws SQLException {
        
        /* Do nothing if there is no lock id to release */
        if(id == null) {
            return;
        }

        PreparedStatement pstmt = null;
        try {
            /* Delete lookup table lock from GUI_TASK_QUEUE table based on task id */
            String delete = "delete from gui_task_queue where id=? ";
            pstmt = conn.prepareStatement(delete);
            pstmt.setLong(1, id);
            // Deleting a missing id affects zero rows and raises no error, so releasing twice is
            // harmless.
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    /* Ignore */
                }
            }
        }
    }


    /**
     * Unlock many lookup tables after action
     * @param idList The list which contains the unique identifiers of the task that written in the queue table
     * @throws SQLException If database manipulation error happens
     */
    public static void unlockLookupTable(Connection conn, List<Long> idList) throws SQLException {
        
        // A null list is ignored, matching the single-id overload which ignores a null id.
        if(idList != null) {
            for(Long id : idList) {
                // Null entries in the list are skipped by the single-id overload.
                unlockLookupTable(conn, id);
            }
        }
    }
    
    
    /**
     * Validate for a lookup table that we have exactly one pending lock on it
     * @param tableName The name of the lookup table
     * @return true if the table has exactly one pending lock
     * @throws SQLException If database manipulation error happens
     */
    public static boolean isAllTablesLockedByCurrentThread(Connection conn, String tableName) throws SQLException {    

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            /* Build up the query condition placeholder */
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            
            // Only rows in REQ or PROC status count as pending locks; one grouped row comes back
            // per distinct table name.
            String select = "select objectname, count(*) as total from gui_task_queue where objectname in ("+sb.toString()+ ") and status in ('REQ','PROC') group by objectname ";
            pstmt = conn.prepareStatement(select);
            pstmt.setString(1, tableName.toUpperCase());
            rs = pstmt.executeQuery();

            /* Count the number of matched records */
            int totalCount = 0;
            while(rs.next()) {
                totalCount++;
                // A table with two or more pending rows means another task also holds it, so the
                // check fails at once.
                if(rs.getInt("total") != 1) {
                    return false;
                }
            }

            // Zero rows means the table has no pending lock at all, which also fails.
            return totalCount == 1;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    /* Ignore */
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    /* Ignore */
                }
            }
        }
    }

    
    /**
     * Validate for a list of lookup tables that each of them has exactly one pending lock
     * @param tableNames The name of the lookup tables
     * @return true if every table has exactly one pending lock
     * @throws SQLException If database manipulation error happens
     */

    public static boolean isAllTablesLockedByCurrentThread(Connection conn, List<String> tableNames) throws SQLException {
    
        PreparedStatement pstmt = null;
        ResultSet rs = null;
    
        try {
            /* Build up the query condition placeholders based on the input parameter list */
            StringBuilder sb = new StringBuilder();
            for(String tableName : tableNames) {
                sb.append("?");
                sb.append(",");
            }
            // Drops the trailing comma, e.g. three tables give "?,?,?"; an empty list would make
            // the length negative and throw.
            sb.setLength(sb.length() - 1);
            
            String select = "select objectname, count(*) as total from gui_task_queue where objectname in ("+sb.toString()+ ") and status in ('REQ','PROC') group by objectname ";
            pstmt = conn.prepareStatement(select);
            int index = 1;
            for(String tableName : tableNames) {
                // Placeholder indexes are 1-based and must follow the same order used to build the
                // list.
                pstmt.setString(index++, tableName.toUpperCase());
            }
            rs = pstmt.executeQuery();
    
            /* Count the number of matched records */
            int totalCount = 0;
            while(rs.next()) {
                totalCount++;
                if(rs.getInt("total") != 1) {
                    return false;
                }
            }
    
            // Duplicate names in the input collapse into one group, so a list like [A, A] can
            // never reach the expected count of two and returns false.
            return totalCount == tableNames.size();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    /* Ignore */
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    /* Ignore */
                }
            }
        }
    }

}
