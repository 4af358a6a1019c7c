/*
 * Turns each load-average data event into one database row saved through CpuStatService, and after
 * every cleanupLimit events asks the service to clean up stored data. cleanupCounter is the only
 * state carried between calls of handleDataEvent.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.cs.util.data.DataEvent;
import com.veldetia.cs.util.data.DataEventListener;
import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.service.CpuStatService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.TransactionException;
import org.springframework.orm.jpa.JpaSystemException;

/**
 * Receives cpu load average events and stores them to the database,
 * cleaning up old data periodically.
 * 
 */
@ExcludeObfuscate
public class CpuStatMonitor implements DataEventListener {

	private CpuStatService cpuStatService;
	private int cleanupCounter;
	private int cleanupLimit;

	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Sets the cpu stat service to be used for database access.
	 * 
	 * @param cpuStatService
	 */
	@ExcludeObfuscate
	public void setCpuStatService(CpuStatService cpuStatService) {
		this.cpuStatService = cpuStatService;
	}

	/**
	 * Specifies the amount of data events processed before data is cleaned up
	 * from the database.
	 * 
	 * @param cleanupLimit
	 */
	@ExcludeObfuscate
	public void setCleanupLimit(int cleanupLimit) {
		this.cleanupLimit = cleanupLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.veldetia.cs.util.data.DataEventListener#handleDataEvent(com.veldetia
	 * .cs.util.data.DataEvent)
	 */
	public void handleDataEvent(DataEvent dataEvent) {

		// The event data must be a double[] holding at least three values, for the 1, 5 and 15
		// minute averages; null skips the save but still reaches the cleanup check.
		double[] loadAverages = (double[]) dataEvent.getData();
		if (loadAverages != null) {
			DBStruct load = new DBStruct();
			load.setDouble("LoadAverage1", loadAverages[0]);
			load.setDouble("LoadAverage5", loadAverages[1]);
			load.setDouble("LoadAverage15", loadAverages[2]);
			load.setDBDate("Date", new DBDate(new Date()));

			// Counted before the save, so failed saves still move the counter toward cleanup.
			cleanupCounter++;
			try {
				cpuStatService.saveData(load);
			} catch (DBException e) {
				logger.warning("Unable to save cpu load data to the database: " + e);
			} catch (TransactionException e) {
				logger.log(Level.WARNING, "Unable to save cpu load data to the database due to transaction error", e);
			} catch (JpaSystemException e) {
				logger.log(Level.WARNING, "Unable to save cpu load data to the database due to transaction error", e);
			}
		}

		// With cleanupLimit 10, the tenth saved event triggers cleanup; the counter resets only
		// after a successful cleanup, so a failed one is retried on the next event, and a limit of
		// 0 triggers cleanup on every event.
		if (cleanupCounter >= cleanupLimit) {
			try {
				cpuStatService.cleanup(2);
				cleanupCounter = 0;
			} catch (DBException e) {
				logger.warning("Unable to clean cpu load data from the database: " + e);
			} catch (TransactionException e) {
				logger.log(Level.SEVERE, "Unable to clean cpu load data from the database due to transaction error.",
						e);
			} catch (JpaSystemException e) {
				logger.log(Level.SEVERE, "Unable to clean cpu load data from the database due to transaction error.",
						e);
			}
		}

	}

}
