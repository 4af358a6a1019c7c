/*
 * Plain record of one schedule run for a node: requested and actual start, end, status, type,
 * count, ID, and stream and node names.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

import com.veldetia.eventlink.core.common.dblib.DBDate;

public class DBSchedule {
	public long nodeID;
	public DBDate requestedStart;
	public DBDate actualStart;
	public DBDate end;
	public String status;
	public String type;
	public int count;
	public String scheduleID;
	public String streamName;
	public String nodeName;
}
