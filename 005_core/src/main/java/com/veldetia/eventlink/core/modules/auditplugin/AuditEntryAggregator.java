package com.veldetia.eventlink.core.modules.auditplugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups audit entries by a key built from chosen key names, merging the counters of entries that
 * share a key.
 */
public class AuditEntryAggregator
{

	private Collection<String> keys = new ArrayList<String>();
	private String separator;
	private Map<String, AuditEntry> entries = new TreeMap<String, AuditEntry>();
	private long slotSize = 0;
	
	/**
	 * Takes a comma-separated list of names; each one is trimmed, so "a, b" gives the names a and
	 * b.
	 */
	public AuditEntryAggregator(String keyList, String separator)
	{
		this.separator = separator;
		String keyTable[] = keyList.split(",");
		for(int i = 0; i < keyTable.length; i++)
			this.keys.add(keyTable[i].trim());
	}

	public AuditEntryAggregator(Collection<String> keys, String separator)
	{
		this.keys = keys;
		this.separator = separator;
	}

	/**
	 * A slotSize above 0 also splits groups into time slots of that many milliseconds of system
	 * time.
	 */
	public AuditEntryAggregator(Collection<String> keys, String separator, long slotSize)
	{
		this.keys = keys;
		this.separator = separator;
		this.slotSize = slotSize;
	}

	public void addEntry(AuditEntry entry)
	{
		String key = entry.generateKey(keys, separator, slotSize);
		
		// add entry to map, adding it to existing one
		AuditEntry thisEntry = entries.get(key);
		
		// if no entry for the same combination of keys, add it, otherwise add new entry to existing one
		if (thisEntry == null)
			entries.put(key, new AuditEntry(entry));
		else
			thisEntry.add(entry);
		
	}
	
	/**
	 * Returns every group collected so far and starts again with an empty map, so each entry is
	 * reported only once.
	 */
	public Map<String, AuditEntry> flush()
	{
		Map<String, AuditEntry> tmp = entries;
		entries = new TreeMap<String, AuditEntry>();
		return tmp;		
	}
	
}
