/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the scheduler that samples its tasks periodically.
 */
package com.veldetia.cs.util.data;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs on one daemon timer thread, made with the engine. A task runs first one interval after it
 * is added, then after each further interval; a task that throws is logged and runs again at its
 * next turn. stop() ends the engine.
 */
public class DataEngine {

	private final Timer timer = new Timer("DataEngine", true);
	private final Logger logger = Logger.getLogger(getClass().getName());

	public void addTask(final DataEngineTask task, long intervalMs) {
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					task.sample();
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "Data engine task " + task + " failed", e);
				}
			}
		}, intervalMs, intervalMs);
	}

	public void stop() {
		timer.cancel();
	}
}
