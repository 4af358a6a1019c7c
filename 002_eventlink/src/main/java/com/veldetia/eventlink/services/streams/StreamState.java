/*
 * Lists the possible states of a stream; each constant's getState string equals its own constant
 * name.
 */
package com.veldetia.eventlink.services.streams;

public enum StreamState {
	
	RUNNING("RUNNING"),
	STOPPED("STOPPED"),
	PENDING("PENDING"),
	PARTIAL("PARTIAL"),
	FAILED("FAILED"),
	UNKNOWN("UNKNOWN"),
	UNMONITORED("UNMONITORED"),
	OUT_OF_SYNC("OUT_OF_SYNC")
	;
	
	private String state;
	
	private StreamState(String state) {
		this.state = state;
	}
	
	public String getState() {
		return state;
	}

}
