/*
 * Mutable record of system-wide settings; sendWarnings starts at 1, while every other field starts
 * at zero or null.
 */
package com.veldetia.eventlink.core.tools.dblib.structs;

public class DBSystem {
	public String systemTimeZone;
	public int diagFiles;
	public int diagRowsPerFile;
	public int dataZeroThreshold;
	public String alarmDispatcherHost;
	public int alarmDispatcherPort;
	public int sendWarnings = 1;
	public int execLogDays;
	public int TRSWarningThreshold;
}
