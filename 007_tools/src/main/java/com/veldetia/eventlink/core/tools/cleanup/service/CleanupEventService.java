package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.core.tools.dblib.DBCleanupService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Removes the events older than the given days, backing them up into a file in the given
 * directory when asked.
 */
public class CleanupEventService extends AbstractCleanupService {

    /**
     * The event tables, each with the condition that selects its rows older than the time
     * parameter; the messages go with their events, so they come first.
     */
    private static final String[][] TABLES = {
        { "el_event_messages", "eventid in (select eventid from el_events where eventtimesystem < ?)" },
        { "el_events", "eventtimesystem < ?" } };

    protected boolean backupNeed;
    protected String backupDirectoryName;

    public CleanupEventService(DbConnection dbConnection) {
        super(dbConnection);
    }

    public void setBackupNeed(boolean backupNeed) {
        this.backupNeed = backupNeed;
    }

    public void setBackupDirectoryName(String backupDirectoryName) {
        this.backupDirectoryName = backupDirectoryName;
    }

    /**
     * Deletes the old events with their messages in one transaction, after writing them as SQL
     * inserts into events_backup_<date>_<seconds>.sql when a backup is asked.
     */
    @Override
    public boolean execute() throws CleanupException {
        try (Connection conn = dbConnection.getConnection()) {
            // Nothing is committed until after the delete, so neither the backup nor a failed
            // delete leaves rows removed.
            conn.setAutoCommit(false);
            // The backup and the delete both select with this one cutoff.
            Timestamp olderThan = olderThan();
            if (backupNeed) {
                // The writer is closed before the delete runs, so a failed write throws
                // IOException and deletes nothing.
                try (Writer out = new FileWriter(getBackupFile("events", ".sql"))) {
                    // false writes SQL inserts, not a loader control file.
                    DBCleanupService.backupRows(conn, TABLES, olderThan, out, false);
                }
            }
            DBCleanupService.deleteRows(conn, TABLES, olderThan);
            conn.commit();
            return true;
        } catch (SQLException e) {
            throw new CleanupException(e, "SYSTEMTOOLS58002", new Object[] { e.getMessage() });
        } catch (IOException e) {
            throw new CleanupException(e, "SYSTEMTOOLS58019", new Object[] { e.getMessage() });
        }
    }

    /**
     * The backup file in the backup directory, named as Cleanup names the old audit backup: after
     * the data, the day the cleanup goes back to and the time of the run in seconds.
     */
    protected File getBackupFile(String data, String extension) {
        // The run time is in whole seconds, e.g. 1700000000123 ms gives 1700000000, so two runs in
        // the same second get the same name.
        return new File(backupDirectoryName, data + "_backup_" + new SimpleDateFormat("yyyy-MM-dd").format(olderThan())
                + "_" + System.currentTimeMillis() / 1000L + extension);
    }
}
