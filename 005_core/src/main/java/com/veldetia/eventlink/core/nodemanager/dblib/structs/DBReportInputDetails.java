/*
 * Report view of one input: its source, times, byte and record counts, file name, stream, and a
 * list of discard entries.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

import java.util.List;

public class DBReportInputDetails {
	public String inputID;
	public String sourceID;
	public long start;
	public long end;
	public boolean timesSet = false;
	public long bytesIn;
	public long recordsIn;
	public String fileName;
	public long streamID;
	public List<DBReportDiscarded> discarded;
}
