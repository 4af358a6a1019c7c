package com.veldetia.eventlink.services;

/**
 * States used internally in legacy APIs (old and new version). Not suitable for
 * external systems.
 */
public enum LegacyNodeState {
	/**
	 * Adds UNKNOWN to the states that HostState also has.
	 */
	RUNNING, STOPPED, FAILED, UNKNOWN;
}
