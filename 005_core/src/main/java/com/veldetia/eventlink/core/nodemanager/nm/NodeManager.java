package com.veldetia.eventlink.core.nodemanager.nm;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Main class of UNIX Eventlink Node Manager.
 */
@ExcludeObfuscate
public class NodeManager {

    /** Application running status. Initially running */
    private static boolean _running = true;

	/**
	 * Main method of UNIX Eventlink Node Manager.
	 * 
	 * <p>Loads spring modules and waits until external call stop method.
	 * 
	 * @param args No parameters
	 */
    @ExcludeObfuscate
	public static void main (String args[]) {

		// set configuration files for spring
		String[] configLocations = new String[] { "eventlink-config.xml", "eventlink_orders-config.xml" };
		
		// create spring context
		AbstractApplicationContext applicationContext = new ClassPathXmlApplicationContext(configLocations);
		// The shutdown hook registered next also closes the context if the JVM is terminated
		// without stop().
		applicationContext.start();
		applicationContext.registerShutdownHook();
		System.out.println("Node Manager successfully started.");

		// wait until external stop() method is called
		while( _running ) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ign) { }
		}

		// stop services and close application
		applicationContext.close();
		System.out.println("Node Manager stopped.");
		// Forces the JVM to exit after the context closes, even if non-daemon threads are still
		// running.
		System.exit(0);
		
	}

    /**
     * Stop method to shutdown node manager.
     * 
     * Simply sets application running status to false.
     */
    public static void stop() {
        /* will cause the node manager to stop and shut down after the next check */
        _running = false;
    }

}
