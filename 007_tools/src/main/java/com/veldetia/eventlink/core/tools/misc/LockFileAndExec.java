/*
 * Runs a cleanup service only while holding an exclusive lock on a file named after the database
 * instance, so two runs against the same instance cannot overlap. The lock is tried once without
 * waiting. If the lock cannot be taken, the method logs the failure and returns false instead of
 * running the service. The lock and the file are released in the finally block.
 */
package com.veldetia.eventlink.core.tools.misc;

import com.veldetia.eventlink.core.tools.cleanup.exception.CleanupException;
import com.veldetia.eventlink.core.tools.cleanup.model.DbConnection;
import com.veldetia.eventlink.core.tools.cleanup.service.AbstractCleanupService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.logging.Logger;

public class LockFileAndExec {
	private static Logger logger = Logger.getLogger(com.veldetia.eventlink.core.tools.misc.LockFileAndExec.class.getCanonicalName());
	private DbConnection dbConnection;
	private AbstractCleanupService service;
	
	public LockFileAndExec(DbConnection dbConnection, AbstractCleanupService service) throws CleanupException {
		this.dbConnection = dbConnection;
		this.service = service;
	}

	public boolean getFileLockAndExecute() throws CleanupException {

		String lockFileName = null;
		File lockfile;
		RandomAccessFile file = null;
		FileChannel f = null;
		FileLock lock = null;
		lockFileName = this.dbConnection.getInstanceName();
		try {
			String tmpdir = System.getProperty("java.io.tmpdir");
			// For example, instance PROD gives Cleanup_tools_PROD.lock in the java.io.tmpdir
			// directory.
			String filename = "Cleanup_tools_" + lockFileName + ".lock";			
			lockfile = new File(tmpdir, filename);
			try {
				file = new RandomAccessFile(lockfile, "rw");
			} catch (FileNotFoundException e) {
				logger.finest(e.getMessage());
				throw new CleanupException(e, "CLEANUPTOOLS3004", new Object[] {e.getMessage()});
			}
			f = file.getChannel();
			try {
				logger.finest("Begin to lock process. Filename["
						+ lockfile.getAbsolutePath() + "]");
				// tryLock returns null at once when another process holds the lock, and throws
				// OverlappingFileLockException when this JVM already holds it.
				lock = f.tryLock();
			} catch (IOException e) {
				logger.severe("File not found while locking process file. ErrorMessage : " + e.getMessage());
				logger.finest(e.getMessage());
				throw new CleanupException(e, "CLEANUPTOOLS3005",  new Object[] {e.getMessage()});
			}catch( OverlappingFileLockException e ){
	            logger.severe("Overlapping file lock while locking process file. Another instance might attempt to run at the same time. ErrorMessage : " + e.getMessage());
	            logger.finest( e.getMessage());
	            throw new CleanupException(e, "CLEANUPTOOLS3005", new Object[] { e.getMessage() });
	        }
			
			if (lock == null) {
				logger.finest("Failed to obtain lock file.");
				throw new CleanupException("CLEANUPTOOLS3003",new Object[]{});
			}
			logger.finest("Lock file obtained!");
			// Asks the JVM to remove the file at normal exit; the lock itself is released earlier,
			// in finally.
			lockfile.deleteOnExit();	
        	return service.execute();
		} catch (CleanupException e) {
			// Only the three lock-related codes become a false result; any other CleanupException,
			// including one thrown by the service, is rethrown.
			if (!(e.getErrorCode().equals("CLEANUPTOOLS3004") || e.getErrorCode().equals("CLEANUPTOOLS3005") || e.getErrorCode().equals("CLEANUPTOOLS3003")) ){
				throw e;
			}
			logger.severe(e.getErrorCode()+"\t"+e.getMessage());
			return false;
		}finally{
			// Failures while releasing the lock or closing the file are ignored, so they cannot
			// replace the result or the original exception.
			if (lock != null && lock.isValid()) {
				try {
					lock.release();
				} catch (IOException e) {
				}
			}
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
