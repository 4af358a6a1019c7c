package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;

/**
 * Removes the orders older than the given days.
 */
public class CleanupOrderService extends AbstractCleanupService {

    public CleanupOrderService(DbConnection dbConnection) {
        super(dbConnection);
    }

    @Override
    public boolean execute() throws CleanupException {
        throw new UnsupportedOperationException("CleanupOrderService: this cleanup comes with a later issue");
    }
}
