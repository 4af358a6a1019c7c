/*
 * Polls node directories on a background thread and writes the state of changed ones to the
 * database through the buffer service. Callers stage directories with addDir or addDirs into a
 * list guarded by the instance lock. Each pass of run first moves staged entries into the working
 * collections by type, then monitors every directory, batches the changed ones, and finally drops
 * those no longer running. setBufferService, setEventLoader and setInterval are expected before
 * start, and isAlive and stop need start first because mainThread stays null until then.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.node.NodeDir;
import com.veldetia.eventlink.core.nodemanager.service.BufferService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.TransactionException;

@ExcludeObfuscate
public class BufferMonitorImpl implements Runnable, Monitor, BufferMonitor {

	private BufferService bufferService;
	private boolean running;
	private Thread mainThread;
	/**
	 * Type 0 directories (data buffers) are kept in a set, so a directory equal to one already
	 * held is not added twice; all other types go to nodeDirs, a list that keeps duplicates and
	 * monitors each copy every pass.
	 */
	protected Set<NodeDir> dataDirs = new HashSet<NodeDir>();
	protected List<NodeDir> nodeDirs = new ArrayList<NodeDir>();
	/**
	 * Filled while monitorBuffers iterates and drained by cleanup afterwards, so dataDirs and
	 * nodeDirs are never modified during their own iteration.
	 */
	private List<NodeDir> removedDirs = new ArrayList<NodeDir>();
	/**
	 * Staging list shared with caller threads; the monitor thread replaces it rather than clearing
	 * it after each drain.
	 */
	private List<NodeDir> addedDirs = new ArrayList<NodeDir>();
	/**
	 * Sleep between passes in milliseconds; 0 runs passes back to back, and a negative value makes
	 * Thread.sleep throw IllegalArgumentException, which reaches run's outer catch and ends the
	 * thread.
	 */
	private long interval;
	private EventLoader eventLoader;

	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Creates a new buffer monitor.
	 * 
	 */
	public BufferMonitorImpl() {
		running = false;
	}

	/**
	 * Sets the buffer service for the monitor.
	 * 
	 * @param bufferService BufferService to be used for database access
	 */
	@ExcludeObfuscate
	public void setBufferService(BufferService bufferService) {
		this.bufferService = bufferService;
	}

	/**
	 * Sets the event loader to be used.
	 * 
	 * @param eventLoader EventLoader to be used
	 */
	@ExcludeObfuscate
	public void setEventLoader(EventLoader eventLoader) {
		this.eventLoader = eventLoader;
	}

	/**
	 * Sets the interval for the monitoring event.
	 * 
	 * @param interval Interval in milliseconds
	 */
	@ExcludeObfuscate
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.veldetia.eventlink.core.nodemanager.monitor.Monitor#isAlive()
	 */
	public boolean isAlive() {
		// Needs start to have run first, because mainThread is only assigned there.
		return mainThread.isAlive();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.veldetia.eventlink.core.nodemanager.monitor.BufferMonitor#addDirs(
	 * java.util.List)
	 */
	public void addDirs(List<NodeDir> dirs) {
		for (NodeDir dir : dirs) {
			addDir(dir);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.veldetia.eventlink.core.nodemanager.monitor.BufferMonitor#addDir(com
	 * .veldetia.eventlink.core.nodemanager.node.NodeDir)
	 */
	public synchronized void addDir(NodeDir dir) {
		// Synchronized together with addDirs(), so a directory staged while the monitor thread
		// drains the list is either drained in this pass or lands in the new list, never lost.
		addedDirs.add(dir);
	}

	/**
	 * Starts the monitoring thread.
	 */
	@ExcludeObfuscate
	public void start() throws InitException {
		logger.info("Starting buffer monitor...");
		// Set before the thread starts so the loop's first check already sees true.
		running = true;
		mainThread = new Thread(this, "BufferMonitor");
		mainThread.start();
	}

	/**
	 * Stops the monitoring thread.
	 */
	@ExcludeObfuscate
	public void stop() {
		logger.info("Stopping buffer monitor...");
		running = false;
		// The interrupt cuts the current sleep short; the InterruptedException is ignored and the
		// loop then sees running as false.
		mainThread.interrupt();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			while (running) {
				logger.finer("Monitoring buffers...");
				// Order matters: staged directories are merged first so they are monitored in this
				// same pass, and cleanup comes last so directories found stopped are still written
				// once before they are dropped.
				addDirs();
				monitorBuffers();
				cleanup();
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ign) {
				}
			}
		} catch (Exception e) {
			// Any exception escaping a pass, such as one from the service that monitorBuffers does
			// not catch, ends the loop, after which isAlive returns false.
			logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);
		}
		logger.info("Stopped buffer monitor...");
	}

	/**
	 * Removes all directories that are no longer running from the monitoring.
	 */
	private void cleanup() {
		// Taking index 0 each time empties the list in the order directories were flagged.
		while (removedDirs.size() > 0) {
			NodeDir dir = removedDirs.remove(0);
			logger.finer("Removing node dir: " + dir.getName());
			// Uses the same type test as addDirs(), so each directory is removed from the
			// collection it was put in.
			if (dir.getType() == 0) {
				dataDirs.remove(dir);
			} else {
				nodeDirs.remove(dir);
			}
		}
	}

	/**
	 * Adds recently added directories into the monitor.
	 */
	protected synchronized void addDirs() {
		NodeDir dir;
		for (int i = 0; i < addedDirs.size(); i++) {
			dir = addedDirs.get(i);
			logger.finer(
					"Adding node dir " + dir.getName() + " to monitoring, type was " + dir.getType()
							+ " and ID was " + dir.getID());
			if (dir.getType() == 0) {
				dataDirs.add(dir);
			} else {
				nodeDirs.add(dir);
			}
		}
		// A new list instead of clear; the whole method holds the lock, so no caller can add
		// between the loop and this replacement.
		addedDirs = new ArrayList<NodeDir>();
	}

	/**
	 * Gets info from all data buffers and updates it in the database.
	 * <p>
	 * All buffers for which the info changed from the last time, are sent to
	 * the database.
	 * </p>
	 * <p>
	 * If a buffer indicates there's an error, a warning event is reported.
	 * </p>
	 * 
	 */
	private void monitorBuffers() {
		// One timestamp shared by both batches, so every row written in a pass carries the same
		// time.
		DBDate dateTime = new DBDate(new Date());

		// Data buffers
		NodeDir dir;
		List<DBStruct> dataBuffers = new ArrayList<DBStruct>();
		int count = 0;
		DBStruct dbDir;
		for (Iterator<NodeDir> iter = dataDirs.iterator(); iter.hasNext();) {
			dir = iter.next();
			logger.finer("Monitoring data buffer: " + dir.getName());
			dir.monitor();
			// Only directories whose state changed since the last pass produce a row, so an idle
			// pass writes nothing.
			if (dir.hasChanged()) {
				dbDir = dir.toDB();
				dataBuffers.add(dbDir);

				// A flagged buffer raises a 'W' event with key NODEMANAGER03028 and the directory
				// ID; transaction failures are only logged, so the pass continues to the other
				// directories.
				if (dbDir.getBoolean("SendWarning")) {
					logger.warning("Found invalid data in buffer " + dbDir.getString("Directory"));
					try {
						eventLoader.addEvent(new ELMessage("NODEMANAGER03028", dbDir.getString("Directory")),
								'W', new Date(), dir.getID());
					} catch (TransactionException e) {
						logger.log(Level.SEVERE, "Unable to insert an event NODEMANAGER03028 due to transaction error.",
								e);
					} catch (JpaSystemException e) {
						logger.log(Level.SEVERE, "Unable to insert an event NODEMANAGER03028 due to transaction error.",
								e);
					}
				}
			}
			// A stopped directory is still monitored and written in this pass; it is removed only
			// in cleanup.
			if (!dir.isRunning()) {
				removedDirs.add(dir);
			}
		}

		// Node storages
		List<DBStruct> nodeStorages = new ArrayList<DBStruct>();
		for (int i = 0; i < nodeDirs.size(); i++) {
			dir = nodeDirs.get(i);
			logger.finer("Monitoring node storage: " + dir.getName());
			dir.monitor();
			if (dir.hasChanged()) {
				nodeStorages.add(dir.toDB());
			}
			if (!dir.isRunning()) {
				removedDirs.add(dir);
			}
		}

		// Separate try blocks, so a failed write of data buffer stats does not stop the storage
		// stats from being written.
		try {
			if (dataBuffers.size() > 0) {
				bufferService.addBufferStats(dataBuffers, dateTime);
			}
		} catch (TransactionException e) {
			logger.log(Level.SEVERE, "Couldn't update buffer information to database due to transaction error.", e);
		} catch (JpaSystemException e) {
			logger.log(Level.SEVERE, "Couldn't update buffer information to database due to transaction error.", e);
		} catch (DBException e) {
			logger.info("Couldn't update buffer information to the database: " + e);
		}

		try {
			if (nodeStorages.size() > 0) {
				bufferService.addStorageStats(nodeStorages, dateTime);
			}
		} catch (JpaSystemException e) {
			logger.log(Level.SEVERE, "Couldn't update storage information to database due to transaction error.", e);
		} catch (TransactionException e) {
			logger.log(Level.SEVERE, "Couldn't update storage information to database due to transaction error.", e);
		} catch (DBException e) {
			logger.info("Couldn't update storage information to the database: " + e);
		}
	}
}
