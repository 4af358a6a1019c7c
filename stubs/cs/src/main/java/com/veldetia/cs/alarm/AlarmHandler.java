/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * a destination of alarms; AlarmHandlerManager creates it by class name (public no-argument
 * constructor).
 */
package com.veldetia.cs.alarm;

import java.util.Properties;

public interface AlarmHandler {

	/**
	 * Called once after creation with the sender's identity and the handler's properties.
	 */
	void init(String host, String product, String component, Properties properties) throws AlarmException;

	void handleAlarm(AlarmSeverity severity, String key, String text) throws AlarmSendFailure;

	void close();
}
