package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.eventlink.core.tools.common.Browser;

/**
 * A Browser whose rows are host names, which can be looked up by their displayed number or checked
 * by name.
 */
public interface HostBrowser extends Browser {

	/**
	 * Return hostname with the specified ID.
	 * @param id - Number of hostname in the list.
	 * @return Hostname or null if hostname cannot be resolved.
	 */
	public abstract String getHostName(int id);
	
	/**
	 * Checks whether the given host exists in the browser.
	 * @param hostName ip address or domain name of host
	 * @return <b>true</b> if host name exist in browser.
	 */
	public abstract boolean exists(String hostName);
	
}
