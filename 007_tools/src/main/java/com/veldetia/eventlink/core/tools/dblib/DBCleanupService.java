package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.io.File;

/**
 * Removes the old audit entries older than the given days, writing them first as SQL inserts, or
 * as a loader control file, into the backup file when one is given.
 */
public class DBCleanupService {

    /**
     * @return the number of deleted rows
     */
    public int cleanAudit(int days, File backupFile, boolean ctlFile) throws DBException {
        throw new UnsupportedOperationException("DBCleanupService: the old audit cleanup comes with a later issue");
    }
}
