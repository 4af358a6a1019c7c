package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.Signal;
import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.core.tools.cleanup.service.CleanupAuditService;
import com.veldetia.eventlink.core.tools.cleanup.service.CleanupEventService;
import com.veldetia.eventlink.core.tools.cleanup.service.CleanupOrderService;
import com.veldetia.eventlink.core.tools.dblib.DBCleanupService;
import com.veldetia.eventlink.core.tools.misc.LockFileAndExec;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Programmatic API for cleanup tool.
 * 
 */
public class Cleanup {

    /**
     * Logger used only for finest-level notes about the key file lookup.
     */
    private static  Logger logger = Logger.getLogger(Cleanup.class.getCanonicalName());

    private String keyFile = null;

    /**
     * 
     * Removes orders from the database older than the given numbers of days.
     * 
     * @param days
     *            The days 
     * @return true, if order cleanup finished successfully without error
     * @throws ToolException
     *             if error occurs
     */
    public boolean cleanOrders(int days) throws ToolException {
        DbConnection dbconn = null;
        Connection conn = null;
        try {
            // Also sets keyFile as a side effect, so it must run before the connection is built.
            if (encryptedKeyFileExists()) {
                dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties", keyFile);
            } else {
                dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties");
            }

            CleanupOrderService service = new CleanupOrderService(dbconn);
            service.setDays(days);

            // Running through the file lock keeps two cleanup runs from working on the same data
            // at once.
            LockFileAndExec filelock = new LockFileAndExec(dbconn, service);
            filelock.getFileLockAndExecute();

            return true;
            
        } catch (CleanupException e) {
            // The cause and its message are dropped; callers see only this message code.
            throw new ToolException(new ELMessage("SYSTEMTOOLS55026"));
        }  
        
        finally {
            // conn is never assigned in this method, so this close never runs.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {
                   //Ignore
                }
            }
        }
    }

    /**
     * Removes events older than the given numbers of days.
     * 
     * @param days
     *            Events with receive time older as these will be deleted
     * @param store
     *            Store deleted events into file
     * @param dir
	 *            The directory where the file should be created
     * @return true, if event cleanup task finished successfully without error
     * @throws ToolException
     *             if the cleanup fails
     */
		public boolean cleanEvents(int days, boolean store, String dir) throws ToolException {
        
			return cleanupEvents(days, store, dir);
    }

    /**
     * Removes events older than the given numbers of days.
     * 
     * @param days
     *            Events with receive time older as these will be deleted
     * @param store
     *            Store deleted events into file in the current directory
     * @return true, if event cleanup task finished successfully without error
     * @throws ToolException
     *             if the cleanup fails
     */
    public boolean cleanEvents(int days, boolean store) throws ToolException {
        
			// Backups go to the JVM working directory.
			return cleanupEvents(days, store, System.getProperty("user.dir"));
    }
    
		public boolean cleanupEvents(int days, boolean store, String dir) throws ToolException {
        
        DbConnection dbconn = null;
        Connection conn = null;

        try {
            if (encryptedKeyFileExists()) {
                dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties", keyFile);
            } else {
                dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties");
            }

            CleanupEventService service = new CleanupEventService(dbconn);
            service.setDays(days);
						service.setBackupNeed(store);
						service.setBackupDirectoryName(dir);
            
            LockFileAndExec filelock = new LockFileAndExec(dbconn, service);
            filelock.getFileLockAndExecute();

            return true;
            
        } catch (CleanupException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS55027"));
        }  
        
        finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Removes old audit entries from the database older than the given numbers of days.
     * 
     * @param days
     *            Entries with creation date older as these will be deleted
     * @param store
     *            Store deleted entries into a backup file
	 * @param dir
	 *            The directory where the file should be created
     * @return Number of deleted rows
     * @throws ToolException
     *             if error occurs
     */
	public int cleanAudit(int days, boolean store, File dir) throws ToolException{

		return cleanupAudit(days, store, false, dir);
	}
    
	public int cleanAudit(int days, boolean store) throws ToolException{

		return cleanupAudit(days, store, false, new File(System.getProperty("user.dir")));
	}
    
	/**
	 * Removes old audit entries, optionally backing them up as a control file.
	 * 
	 * @param ctlFile
	 *            Write the backup as a .ctl file instead of a .sql file
	 * @return Number of deleted rows
	 */
    public int cleanAudit(int days, boolean store, boolean ctlFile, File dir) throws ToolException {

        return cleanupAudit(days, store, ctlFile, dir);
    }
    
    /**
     * Removes old audit entries, backing them up into the current directory if requested.
     * 
     * @return Number of deleted rows
     */
    public int cleanAudit(int days, boolean store, boolean ctlFile) throws ToolException {

    	return cleanupAudit(days, store, ctlFile, new File(System.getProperty("user.dir")));
    }
	private int cleanupAudit(int days, boolean store, boolean ctlFile, File dir) throws ToolException {
        
        long millisecs;
        Date date = new Date();
        long timestamp = date.getTime();
        // The long literal keeps the product in long arithmetic, so large day counts do not
        // overflow int.
        millisecs = days * 86400000L; // Milliseconds per day

		// Rounds the cutoff down to midnight UTC, e.g. 10 days before 2024-05-20 15:00 UTC gives
		// 2024-05-10 00:00 UTC.
		DBDate olderThan = new DBDate(new Date(((timestamp - millisecs) / 86400000L) * 86400000L));
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // The cutoff date names the backup file together with the run time in seconds, keeping
        // names unique per run.
        String time = formatter.format(olderThan.getLocal());
        
        DBCleanupService cleanup = new DBCleanupService();
        int rows = 0;
        
        try {
            if (store) {
            	File bkupFile;
            	if(ctlFile){
                    bkupFile = new File(dir, "old_audit_backup_" + time + "_" + timestamp / 1000L + ".ctl"); //NOSONAR
            	} else {
                    bkupFile = new File(dir, "old_audit_backup_" + time + "_" + timestamp / 1000L + ".sql");  //NOSONAR
            	}

				// The backup file is written by the delete call itself, so it exists only after
				// this returns.
				rows = cleanup.cleanAudit(days, bkupFile, ctlFile);
                
                // Compression is skipped when nothing was deleted.
                if (rows > 0) {
                    String[] cmd = new String[2];
                    cmd[0] = "gzip";
					cmd[1] = bkupFile.getAbsolutePath();

                    try {
                        // A failed or missing gzip only prints a note; the rows are already
                        // deleted and the count is still returned.
                        int ret = Signal.start(cmd);
                        
                        if (ret != 0) {
                            System.out.println("gzip failed"); //NOSONAR
                        }
                        
                    } catch (ELException e) {
                        System.out.println("gzip not found"); //NOSONAR
                    }

					// This message is printed even if gzip failed, in which case the file is left
					// uncompressed.
					System.out.println("\nBackup file '" + bkupFile.getPath() + "' successfully made.\n"); //NOSONAR
                }
                
            } else {
                // Without a backup no file is passed and the control-file flag is forced off.
                rows = cleanup.cleanAudit(days, null, false);
            }
            
            return rows;
            
        } catch (DBException e) {
            throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55028"));
        } 
    }
    
    /**
     * Removes old reporting entries from the database older than the given numbers of days.
     * 
     * @param days
     *            Entries with creation date older as these will be deleted
     * @param deleteTransactionSize
     *            Number of rows deleted per transaction
     * @param store
     *            Store deleted entries into a backup file in the current directory
     * @return true, if reporting data cleanup finished successfully without error
     * @throws ToolException
     *             if error occurs
     */
    public boolean cleanReportingData(int days, int deleteTransactionSize, boolean store) throws ToolException {
        return cleanReportingData(days, deleteTransactionSize, store, System.getProperty("user.dir"));
    }


    /**
     * Removes old reporting entries from the database older than the given numbers of days.
     * 
     * @param dir
     *            The directory where the backup file should be created
     * @return true, if reporting data cleanup finished successfully without error
     */
    public boolean cleanReportingData(int days, int deleteTransactionSize, boolean store, String dir) throws ToolException {
        
        DbConnection dbconn = null;
        Connection conn = null;

        try {
            if (encryptedKeyFileExists()) {
                dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties", keyFile);
            } else {
                dbconn = new DbConnection(Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties");
            }

            CleanupAuditService service = new CleanupAuditService(dbconn);
            service.setDays(days);
            service.setBackupNeed(store);
            service.setBackupDirectoryName(dir);
            // Sets how many rows are deleted per transaction.
            service.setDeleteTransactionSize(deleteTransactionSize);
            
            LockFileAndExec filelock = new LockFileAndExec(dbconn, service);
            filelock.getFileLockAndExecute();

            return true;
            
        } catch (CleanupException e) {
            // Uses the same message code as audit cleanup, so callers cannot tell the two failures
            // apart by code.
            throw new ToolException(new ELMessage("SYSTEMTOOLS55028"));
        }  
        
        finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ign) {
                   // Ignore
                }
            }
        }
    }
    
    /**
     * Returns true when successfully found an encrypted key file
     * @return true if the default key file exists
     */
    private boolean encryptedKeyFileExists(){
     // The key file is used only when present at this fixed path under the EventLink home;
     // otherwise the connection is built from the properties file alone.
     String defaultKeyFile = Settings.getEventlinkHome() + "/internal/manager/config/eventlink.txt";
        if (new File(defaultKeyFile).exists()) {
            logger.finest("EventLink profile found, using default encryption key file from ["+defaultKeyFile+"]");
            keyFile = defaultKeyFile;
            return true;
        } else {
            logger.finest("Encyption key file not exists. Ignoring encryption key file value.");
            keyFile = null;
            return false;
        }
    }
}
