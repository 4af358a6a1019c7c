/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * a sampling task of the DataEngine.
 */
package com.veldetia.cs.util.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DataEngineTask {

	private final List<DataEventListener> listeners = new CopyOnWriteArrayList<DataEventListener>();

	public void addListener(DataEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Takes one sample; the engine calls it once per interval.
	 */
	public abstract Object getData();

	/**
	 * Takes a sample and hands it to every listener.
	 */
	void sample() {
		DataEvent event = new DataEvent(getData());
		for (DataEventListener listener : listeners) {
			listener.handleDataEvent(event);
		}
	}
}
