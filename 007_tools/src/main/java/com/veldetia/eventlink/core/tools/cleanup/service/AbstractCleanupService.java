package com.veldetia.eventlink.core.tools.cleanup.service;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;

import java.sql.Timestamp;

/**
 * One cleanup job on the EventLink database; LockFileAndExec runs it under the instance lock.
 */
public abstract class AbstractCleanupService {

    protected final DbConnection dbConnection;

    /** rows older than this many days are cleaned up */
    protected int days;

    protected AbstractCleanupService(DbConnection dbConnection) {
        this.dbConnection = dbConnection;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * The time before which rows are cleaned up: the given days before now.
     */
    protected Timestamp olderThan() {
        // The long literal keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
        // more than Integer.MAX_VALUE.
        return new Timestamp(System.currentTimeMillis() - days * 86400000L);
    }

    /**
     * True when the job finished.
     */
    public abstract boolean execute() throws CleanupException;
}
