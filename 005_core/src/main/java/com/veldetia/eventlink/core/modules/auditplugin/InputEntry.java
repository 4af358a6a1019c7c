/*
 * Describes one input collection for audit: the node, start and end AuditTime, bytes read, a
 * sorted map of text values under the el_ key constants, and a list of DiscardEntry records. The
 * constructor stores the node id under KEY_NODEID. setValue adds or overwrites values, and
 * addDiscardEntry appends discards in call order.
 */
package com.veldetia.eventlink.core.modules.auditplugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class InputEntry {
	// Keys
	public static final String KEY_INPUTID = "el_inputid";
	public static final String KEY_SOURCEID = "el_sourceid";
	public static final String KEY_FILENAME = "el_filename";
	public static final String KEY_SCHEDULEID = "el_scheduleid";
	public static final String KEY_NODE_NAME = "el_node_name";
	public static final String KEY_NODEID = "el_nodeid";
	public static final String KEY_STREAMID = "el_streamid";
	public static final String KEY_STREAM_NAME = "el_stream_name";
	public static final String KEY_CFG_NAME = "el_cfg_name";
	public static final String KEY_CFG_VERSION = "el_cfg_version";

	/**
	 * A TreeMap keeps keys sorted and rejects a null key, so setValue with a null key throws
	 * NullPointerException.
	 */
	private Map<String, String> values = new TreeMap<String, String>();
	private AuditTime start;
	private AuditTime end;
	private long bytesIn;
	private long nodeID;
	private Collection<DiscardEntry> discardEntries = new ArrayList<DiscardEntry>();

	public InputEntry(long nodeID, AuditTime start, AuditTime end, long bytesIn) {
		this.nodeID = nodeID;
		this.start = start;
		this.end = end;
		this.bytesIn = bytesIn;
		// Stored as decimal text, so node 42 becomes "42"; a later setValue on KEY_NODEID replaces
		// this text, but getNodeID still returns the field.
		values.put(KEY_NODEID, nodeID + "");

	}

	public long getNodeID() {
		return (nodeID);
	}

	public AuditTime getCollectionStart() {
		return (start);
	}

	public AuditTime getCollectionEnd() {
		return (end);
	}

	public String getValue(String key) {
		return (values.get(key));
	}

	/**
	 * Returns the map held by this entry, not a copy, so a caller's changes show in later getValue
	 * calls.
	 */
	public Map<String, String> getValues() {
		return values;
	}

	public long getBytesIn() {
		return (bytesIn);
	}

	/**
	 * Returns the live list, so entries added here or through addDiscardEntry are seen by both.
	 */
	public Collection<DiscardEntry> getDiscardEntries() {
		return (discardEntries);
	}

	public void addDiscardEntry(DiscardEntry entry) {
		discardEntries.add(entry);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

}
