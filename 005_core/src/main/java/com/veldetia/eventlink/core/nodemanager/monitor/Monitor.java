package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.misc.InitException;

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

	public abstract void start() throws InitException;

	public abstract void stop();

}
