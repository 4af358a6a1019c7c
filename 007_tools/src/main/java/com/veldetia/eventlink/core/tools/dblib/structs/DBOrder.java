/*
 * Mutable record for one order: its type, ids, issuing user and time, three parameter strings, two
 * info strings, status and host, held in public fields with no behaviour.
 */
package com.veldetia.eventlink.core.tools.dblib.structs;

import com.veldetia.eventlink.id.StreamId;

import java.util.Date;

public class DBOrder {
	
	public String type = null;	
	public int orderID;
	public StreamId streamID = null;
	/**
	 * These two ids start at -1, while orderID starts at 0.
	 */
	public int streamVersionID = -1;
	public int nodeID = -1;
	public String user;
	public Date orderGivenAt;
	public String parameter1 = null;
	public String parameter2 = null;
	public String parameter3 = null;
	public String info1 = null;
	public String info2 = null;
    public String status = null;	
    public String host;

}
