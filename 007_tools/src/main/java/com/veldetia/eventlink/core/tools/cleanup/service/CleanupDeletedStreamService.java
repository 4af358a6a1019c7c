package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;

/**
 * Removes the streams marked as deleted.
 */
public class CleanupDeletedStreamService extends AbstractCleanupService {

    public CleanupDeletedStreamService(DbConnection dbConnection) {
        super(dbConnection);
    }

    @Override
    public boolean execute() throws CleanupException {
        throw new UnsupportedOperationException("CleanupDeletedStreamService: this cleanup comes with a later issue");
    }
}
