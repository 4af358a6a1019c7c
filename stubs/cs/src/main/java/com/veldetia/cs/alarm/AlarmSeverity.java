/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the severities of an alarm.
 */
package com.veldetia.cs.alarm;

public enum AlarmSeverity {
	CRITICAL, WARNING, MINOR
}
