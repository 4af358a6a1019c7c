/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the sending side of alarm handling.
 */
package com.veldetia.cs.alarm;

public interface AlarmProducer {

	void sendAlarm(AlarmSeverity severity, String key, String text) throws AlarmSendFailure;
}
