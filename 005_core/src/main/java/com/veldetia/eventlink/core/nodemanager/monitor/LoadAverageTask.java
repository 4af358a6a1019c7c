/*
 * Exposes the library load-average timer task as a configurable bean whose interval and listeners
 * are set through setters.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.cs.util.data.DataEngineTask;
import com.veldetia.cs.util.data.DataEventListener;
import com.veldetia.cs.util.data.host.LoadAverageTimerTask;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.List;

@ExcludeObfuscate
public class LoadAverageTask extends LoadAverageTimerTask implements SpringCompatibleDataEngineTask {

	/**
	 * Defaults to 60000 ms unless setInterval is called.
	 */
	private long interval = 60000;

	@Override
	public DataEngineTask getDataEngineTask() {
		return this;
	}

	@Override
	public long getInterval() {
		return interval;
	}

	@ExcludeObfuscate
	public void setInterval(long interval) {
		this.interval = interval;
	}

	@ExcludeObfuscate
	public void setListeners(List<DataEventListener> listeners) {
		// Each listener is added through the inherited addListener, so calling the setter again
		// adds listeners rather than replacing them.
		for (DataEventListener listener : listeners) {
			addListener(listener);
		}
	}

}
