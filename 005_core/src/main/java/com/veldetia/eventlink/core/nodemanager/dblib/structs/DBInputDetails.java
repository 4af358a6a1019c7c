/*
 * Plain record of one input: its source, start and end, byte count, file name, discarded bytes
 * with their reason, and schedule ID.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

public class DBInputDetails {
	public String inputID;
	public String sourceID;
	public long start;
	public long end;
	public boolean timesSet;
	public long bytesIn;
	public String fileName;
	public long bytesDiscarded;
	public String discardReason;
	public String scheduleID;
}
