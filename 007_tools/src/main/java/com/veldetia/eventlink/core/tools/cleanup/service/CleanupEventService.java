package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;

/**
 * Removes the events older than the given days, backing them up into a file in the given
 * directory when asked.
 */
public class CleanupEventService extends AbstractCleanupService {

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

    @Override
    public boolean execute() throws CleanupException {
        throw new UnsupportedOperationException("CleanupEventService: this cleanup comes with a later issue");
    }
}
