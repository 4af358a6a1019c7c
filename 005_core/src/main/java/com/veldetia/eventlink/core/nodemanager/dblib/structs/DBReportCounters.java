/*
 * Flat report row of counters for one node and stream in an audit slot, with the slot held as a
 * java.util.Date.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

import java.util.Date;

public class DBReportCounters {
	public long nodeID;
	public long streamID;
	public String outRejectedStore;
	public Date auditSlot;
	public long in;
	public long out;
	public long filtered;
	public long rejected;
	public long reprocessedIn;
	public long created;
	public long duplicated;
	public long stored;
	public long retrieved;
	public long reduced;
}
