/*
 * Exposes stop and logging-reload operations for management calls. Stop only clears NodeManager's
 * running flag. The actual shutdown happens later, in NodeManager's main loop.
 */
package com.veldetia.eventlink.core.nodemanager.nm;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Class that provides MBeans for Node Manager management.
 */
@ExcludeObfuscate
public class NodeManagerMBean {

	/** The logger instance */
	private static Logger _logger = Logger.getLogger(NodeManagerMBean.class.getName());

	/**
	 * Stops node manager.
	 * 
	 * Calls NodeManager.stop() method.
	 */
    @ExcludeObfuscate
	public void stop() {
	    _logger.info("Stopping node manager...");
	    // Returns at once. The main loop sees the flag within its one-second sleep, closes the
	    // Spring context and exits the JVM.
	    NodeManager.stop();
	}

	/**
	 * Reloads logging configuration.
	 */
    @ExcludeObfuscate
    public void reloadLogging() {

        _logger.finest("Reloading of logging requested.");
        
        try {
            // Resetting first removes all handlers and levels, so settings dropped from the file
            // do not linger. If reading then fails, logging stays in the reset state.
            LogManager.getLogManager().reset();
            LogManager.getLogManager().readConfiguration();
            _logger.config("Logging configuration reloaded.");
        }
        catch (Exception e) {
            _logger.log(Level.WARNING, "Failed to reload logging configuration. [" + e.getMessage() + "]", e);
        }
        
    }

}
