/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the entry point of alarm handling.
 */
package com.veldetia.cs.alarm;

public class AlarmHandlerHelper {

	private AlarmHandlerHelper() {
	}

	/**
	 * A new manager for the alarms of this component of the product on this host.
	 */
	public static AlarmHandlerManager getHandlerManager(String host, String product, String component)
			throws AlarmException {
		return new AlarmHandlerManager(host, product, component);
	}
}
