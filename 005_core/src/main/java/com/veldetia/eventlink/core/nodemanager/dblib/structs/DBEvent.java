/*
 * Plain record for one logged event: its type, time, host, order, stream and node IDs, the
 * top-level key and message, and the chained messages that follow it.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

import com.veldetia.eventlink.core.common.dblib.DBDate;

import java.util.ArrayList;
import java.util.List;

public class DBEvent {
	public char eventType;
	public DBDate eventTime;
	public String host;
	public long orderID;
	public long streamID;
	public long nodeID;
	public String key;
	public String message;
	/**
	 * Starts as an empty list so callers can append without a null check.
	 */
	public List<DBMessage> messages = new ArrayList<DBMessage>();	
}
