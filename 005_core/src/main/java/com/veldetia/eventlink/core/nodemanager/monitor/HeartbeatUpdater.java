package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.io.File;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Touches a file's modification time at a fixed interval so that others can tell this process is
 * alive.
 */
@ExcludeObfuscate
public class HeartbeatUpdater implements Runnable {

	private File heartbeatFile;
	private boolean running = false;
	private Thread mainThread;
	private long interval;

	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Sets the interval for update events, in milliseconds.
	 * 
	 * @param interval
	 */
	@ExcludeObfuscate
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Sets the heartbeat file.
	 * 
	 * @param heartbeatFile
	 */
	@ExcludeObfuscate
	public void setHeartbeatFile(String heartbeatFile) {
		this.heartbeatFile = new File(heartbeatFile);
	}

	/**
	 * Starts the updater thread.
	 */
	@ExcludeObfuscate
	public void start() {
		logger.info("Starting heartbeat updater...");
		running = true;
		mainThread = new Thread(this, "HeartbeatUpdater");
		mainThread.start();
	}

	/**
	 * Stops the updater thread.
	 */
	@ExcludeObfuscate
	public void stop() {
		logger.info("Stopping heartbeat updater...");
		running = false;
		// The interrupt wakes the sleep so the thread exits without waiting a full interval.
		mainThread.interrupt();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while (running) {
			updateHeartbeat();
			try {
				Thread.sleep(interval);
			} catch (InterruptedException ign) {
			}
		}
		logger.info("Stopped heartbeat updater.");
	}

	/**
	 * Updates the heartbeat file.
	 */
	private void updateHeartbeat() {
		Date date = new Date();
		// Only the timestamp changes; the file has to exist already, and the boolean result is
		// ignored.
		heartbeatFile.setLastModified(date.getTime());
	}
}
