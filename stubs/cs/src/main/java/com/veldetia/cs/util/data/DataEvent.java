/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * one sample of a data engine task, delivered to the task's listeners.
 */
package com.veldetia.cs.util.data;

public class DataEvent {

	private final Object data;

	public DataEvent(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
