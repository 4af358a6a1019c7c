package com.veldetia.eventlink.core.common.misc;

/**
 * Small helpers for the retry and wait loops.
 */
public class Misc {

	private Misc() {
	}

	/**
	 * Sleeps for the given milliseconds. An interrupt ends the sleep early and is ignored, so
	 * callers in retry loops need not handle InterruptedException.
	 */
	public static void sleep(int ms) {
		try {
			// Catching InterruptedException leaves the thread's interrupt flag cleared.
			Thread.sleep(ms);
		} catch (InterruptedException ign) {
		}
	}
}
