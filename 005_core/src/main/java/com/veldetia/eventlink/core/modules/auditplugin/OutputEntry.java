/*
 * Describes one output distribution for audit: the node id, start and end AuditTime, bytes
 * written, and a sorted map of text values keyed by the el_ constants. The node id is placed in
 * the map at construction, and setValue adds or overwrites entries.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

import java.util.Map;
import java.util.TreeMap;

public class OutputEntry
{
	// Keys
	public static final String KEY_OUTPUTID = "el_outputid";
	public static final String KEY_DESTINATIONID = "el_destinationid";
	public static final String KEY_FILENAME = "el_filename";
	public static final String KEY_NODE_NAME = "el_node_name";
	public static final String KEY_NODEID = "el_nodeid";
	public static final String KEY_STREAMID = "el_streamid";
	public static final String KEY_STREAM_NAME = "el_stream_name";
	public static final String KEY_CFG_NAME = "el_cfg_name";
	public static final String KEY_CFG_VERSION = "el_cfg_version";

	private Map<String, String> values = new TreeMap<String, String>();
	private AuditTime start;
	private AuditTime end;
	private long bytesOut;
	private long nodeID;

	public OutputEntry(long nodeID, AuditTime start, AuditTime end, long bytesOut)
	{
		this.nodeID = nodeID;
		this.start = start;
		this.end = end;
		this.bytesOut = bytesOut;
		// Decimal text of the node id; setValue(KEY_NODEID, ...) can overwrite it while getNodeID
		// keeps returning the field.
		values.put(KEY_NODEID, nodeID+"");
	}

	public long getNodeID()
	{
		return(nodeID);
	}

	public AuditTime getDistributionStart()
	{
		return(start);
	}

	public AuditTime getDistributionEnd()
	{
		return(end);
	}

	public String getValue(String key)
	{
		return(values.get(key));
	}

	/**
	 * Returns the map held by this entry, not a copy, so changes made through it show in later
	 * getValue calls.
	 */
	public Map<String, String> getValues()
	{
		return values;
	}
	
	public long getBytesOut()
	{
		return(bytesOut);
	}

	public void setValue(String key, String value)
	{
		values.put(key, value);
	}
	
}
