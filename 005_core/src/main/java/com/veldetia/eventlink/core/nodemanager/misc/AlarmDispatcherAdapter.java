/*
 * The contract for raising alarms: start connects to an alarm handler built from the given host,
 * product, component and handler settings, sendAlarm raises one alarm, and stop detaches the
 * handler.
 */
package com.veldetia.eventlink.core.nodemanager.misc;

import com.veldetia.cs.alarm.AlarmException;
import com.veldetia.cs.alarm.AlarmSendFailure;
import com.veldetia.cs.alarm.AlarmSeverity;

public interface AlarmDispatcherAdapter {

	public void sendAlarm(AlarmSeverity severity, String msgKey, String msg) throws AlarmSendFailure;
	
	public void start(String host, String product, String component, String adHost, String adPort, String adVersion, String adErrlibCategories, String adErrlibConfig) throws AlarmException;
	
	public void stop();
	
}
