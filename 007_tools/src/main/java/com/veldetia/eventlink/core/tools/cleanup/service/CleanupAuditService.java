package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;

/**
 * Removes the reporting data older than the given days in transactions of the given size, backing
 * it up into a file in the given directory when asked.
 */
public class CleanupAuditService extends CleanupEventService {

    protected int deleteTransactionSize;

    public CleanupAuditService(DbConnection dbConnection) {
        super(dbConnection);
    }

    public void setDeleteTransactionSize(int deleteTransactionSize) {
        this.deleteTransactionSize = deleteTransactionSize;
    }

    @Override
    public boolean execute() throws CleanupException {
        throw new UnsupportedOperationException("CleanupAuditService: this cleanup comes with a later issue");
    }
}
