package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.core.tools.dblib.DBAuditCleanup;

/**
 * Removes the reporting data older than the given days in transactions of the given size, backing
 * it up into a file in the given directory when asked.
 */
public class CleanupAuditService extends CleanupEventService {

    /**
     * Zero until set, and passed to DBAuditCleanup as it is.
     */
    protected int deleteTransactionSize;

    public CleanupAuditService(DbConnection dbConnection) {
        super(dbConnection);
    }

    public void setDeleteTransactionSize(int deleteTransactionSize) {
        this.deleteTransactionSize = deleteTransactionSize;
    }

    /**
     * Runs DBAuditCleanup, which backs the data up into reporting_backup_<date>_<seconds>.ctl when
     * asked.
     */
    @Override
    public boolean execute() throws CleanupException {
        try {
            // Without a backup, a null file is passed.
            new DBAuditCleanup().cleanAudit(dbConnection.getConnection(), days, deleteTransactionSize,
                    backupNeed ? getBackupFile("reporting", ".ctl") : null);
            return true;
        } catch (DBException e) {
            // Only DBException is translated. A CleanupException from getConnection passes through
            // unchanged.
            throw new CleanupException(e, "SYSTEMTOOLS58002", new Object[] { e.getMsg() });
        }
    }
}
