package com.veldetia.eventlink.services;

/**
 * States of host that are important to external systems
 */
public enum HostState {
	/**
	 * Only these three states are exposed for hosts; there is no UNKNOWN state here, unlike in the
	 * legacy node states.
	 */
	RUNNING, STOPPED, FAILED;
}
