/*
 * Plain data holder for one row of audit counters: a node, an audit slot and the identifying key,
 * input, output, link, record type and rejected-store strings, followed by the standard record
 * counts and a list of attached custom counters.
 */
package com.veldetia.eventlink.core.nodemanager.dblib.structs;

import com.veldetia.eventlink.core.common.dblib.DBDate;

import java.util.List;

public class DBAuditCounters {
	public long nodeID;
	public DBDate auditSlot;
	public String key;
	public String inputID;
	public String outputID;
	public String inputLink;
	public String outputLink;
	public String inputRecordType;
	public String inRejectedStore;
	public String outRejectedStore;
	public String additionalKey;
	public String outputRecordType;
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
	public List<DBCustomCounters> custom;
}
