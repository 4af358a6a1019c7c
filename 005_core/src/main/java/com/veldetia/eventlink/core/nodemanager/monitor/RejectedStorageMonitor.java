package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageNode;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageRoot;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class periodically refreshes the rejected storages and runs crash recovery
 * for their nodes when started.
 */
@ExcludeObfuscate
public class RejectedStorageMonitor implements Runnable, Monitor {
	/**
	 * The rejected storage root
	 */
	private RejectedStorageRoot rejectedStorageRoot;

	/**
	 * Whether the thread is running
	 */
	private boolean running;

	/**
	 * Reference to the thread running the code
	 */
	private Thread mainThread;

	/**
	 * Interval to wait for
	 */
	private long interval;

	// Logger
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Sets the rejected storage root.
	 *
	 * @param rejectedStorageRoot The rejected storage root
	 */
	@ExcludeObfuscate
	public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) {
		this.rejectedStorageRoot = rejectedStorageRoot;
	}

	/**
	 * Sets the interval to wait for.
	 *
	 * @param interval The interval between checks.
	 */
	@ExcludeObfuscate
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Receive notification if the thread is alive
	 *
	 * @return whether the thread is alive
	 */
	public boolean isAlive() {
		return mainThread.isAlive();
	}

	/**
	 * Starts the monitor.
	 */
	@ExcludeObfuscate
	public void start() throws InitException {
		logger.info("Starting rejected storage monitor...");

		// Crash recovery runs on the calling thread before the monitor thread exists; an
		// InitException leaves the monitor not started.
		init();

		running = true;
		mainThread = new Thread(this, "RejectedStorageMonitor");
		mainThread.start();
	}

	/**
	 * Stops the monitor.
	 */
	@ExcludeObfuscate
	public void stop() {
		logger.info("Stopping rejected storage monitor...");

		running = false;
		mainThread.interrupt();
	}

	/**
	 * Runs the thread code.
	 */
	public void run() {
		try {
			while (running) {
				logger.finer("Monitoring buffers...");
				
				// A runtime exception from refresh ends the thread; no later refresh is done.
				rejectedStorageRoot.refresh();

				// Sleep
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ign) {
					// ignore
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);
		}

		logger.info("Stopped rejected storage monitor.");
	}

	/**
	 * Initializes the monitor - runs crash recovery on the storages.
	 *
	 * @throws InitException is thrown in case of an error
	 */
	private void init() throws InitException {
		logger.finer("Running crash recovery for rejected storages");
		// Refresh comes first so that getNodes() returns the current storages for crash recovery.
		rejectedStorageRoot.refresh();

		Collection<RejectedStorageNode> nodes = rejectedStorageRoot.getNodes();

		for (RejectedStorageNode node: nodes) {
			logger.finer("Running crash recovery for node: " + node.getNodeID());
			node.refresh();
			node.crashRecovery();
		}
	}
}
