package com.veldetia.eventlink.core.nodemanager.monitor;

/**
 * Interface for containing some basic methods for both threads and regular
 * monitor objects.
 * 
 */
public interface Monitor {

	/**
	 * Returns true if monitor thread is active, false if it has died.
	 * 
	 * @return true if alive
	 */
	public abstract boolean isAlive();

}
