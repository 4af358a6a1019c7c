/*
 * Report view of one output: its destination, times, byte and record counts, file name and stream.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

public class DBReportOutputDetails {
	public String outputID;
	public String destinationID;
	public long start;
	public long end;
	public boolean timesSet = false;
	public long bytesOut;
	public long recordsOut;
	public String fileName;
	public long streamID;
}
