/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the receiver of a data engine task's samples.
 */
package com.veldetia.cs.util.data;

public interface DataEventListener {

	void handleDataEvent(DataEvent dataEvent);
}
