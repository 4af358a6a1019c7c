package com.veldetia.eventlink.core.modules.auditplugin;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * One audit record for a node at one time: string keys identifying it plus named counters, both
 * kept sorted by name in TreeMaps.
 */
public class AuditEntry
{
	// Keys
	public static final String KEY_TIME = "el_time";
	public static final String KEY_INPUTID = "el_inputid";
	public static final String KEY_OUTPUTID = "el_outputid";
	public static final String KEY_INPUT_LINK = "el_inputlink";
	public static final String KEY_OUTPUT_LINK = "el_outputlink";
	public static final String KEY_INPUT_RECORD_TYPE = "el_inrectype";
	public static final String KEY_OUTPUT_RECORD_TYPE = "el_outrectype";
	public static final String KEY_IN_REJECTED_STORE = "el_inrejstore";
	public static final String KEY_OUT_REJECTED_STORE = "el_outrejstore";
	public static final String KEY_ADDITIONAL_KEY = "el_addkey";
	public static final String KEY_NODE_NAME = "el_node_name";
	public static final String KEY_NODEID = "el_nodeid";
	public static final String KEY_STREAMID = "el_streamid";
	public static final String KEY_STREAM_NAME = "el_stream_name";
	public static final String KEY_CFG_NAME = "el_cfg_name";
	public static final String KEY_CFG_VERSION = "el_cfg_version";

	// Counter names
	public static final String COUNTER_IN = "el_in";
	public static final String COUNTER_OUT = "el_out";
	public static final String COUNTER_FILTERED = "el_filtered";
	public static final String COUNTER_REJECTED = "el_rejected";
	public static final String COUNTER_REPROCESSED_IN = "el_reprocessed";
	public static final String COUNTER_CREATED = "el_created";
	public static final String COUNTER_DUPLICATED = "el_duplicated";
	public static final String COUNTER_STORED = "el_stored";
	public static final String COUNTER_RETRIEVED = "el_retrieved";
	public static final String COUNTER_REDUCED = "el_reduced";

	private long nodeID;
	private AuditTime time;
	private AuditNodeType nodeType;
    /**
     * Always holds KEY_NODEID as the decimal node id, set by every constructor except the copy
     * one, which shares the source map.
     */
    private Map<String, String> keys = new TreeMap<String, String>();
    private Map<String, CounterEntry> counters = new TreeMap<String, CounterEntry>();
	private boolean isHybridReading = false; // special case of decoder and standalone: it can read from stream and from blt store
	private boolean isHybridWriting = false; // special case of encoder and business logic:  it can write to streams as well

	/**
	 * Builds an entry with both hybrid flags false.
	 */
	public AuditEntry(long nodeID, AuditTime time, AuditNodeType nodeType)
	{
		this.nodeID = nodeID;
		this.time = time;
		this.nodeType = nodeType;
		keys.put(KEY_NODEID, nodeID+"");
	}

	public AuditEntry(long nodeID, AuditTime time, AuditNodeType nodeType, boolean isHybridReading, boolean isHybridWriting)
	{
		this.nodeID = nodeID;
		this.time = time;
		this.nodeType = nodeType;
		this.isHybridReading = isHybridReading;
		this.isHybridWriting = isHybridWriting;
		keys.put(KEY_NODEID, nodeID+"");
	}

	/**
	 * Counters are deep-copied so that add() on this entry leaves the source's counters unchanged;
	 * keys are the same map object, so a put on either entry shows in both. The hybrid flags are
	 * copied from the source.
	 */
	public AuditEntry(AuditEntry entry)
	{
		this.nodeID = entry.nodeID;
		this.time = entry.time;
		this.nodeType = entry.nodeType;
		this.keys = entry.keys; // keys map is shared, not copied
		this.isHybridReading = entry.isHybridReading;
		this.isHybridWriting = entry.isHybridWriting;
		
		// make copy of counter values
		for (Map.Entry<String, CounterEntry> item : entry.counters.entrySet())
			this.counters.put(item.getKey(), new CounterEntry(item.getValue()));
	}
	
	public long getNodeID()
	{
		return this.nodeID;
	}

	public AuditTime getTime()
	{
		return this.time;
	}
	
	public AuditNodeType getNodeType()
	{
		return nodeType;
	}

	public String getKey(String name)
	{
		return this.keys.get(name);
	}
	
	public CounterEntry getCounter(String name)
	{
		return this.counters.get(name);
	}
	
	@Deprecated
	public CounterEntry removeCounter(String name)
	{
		return this.counters.remove(name);
	}

	/**
	 * Returns 0 for a counter that is absent, so callers need not check for null.
	 */
	public long getCounterValue(String name)
	{
		CounterEntry value = this.counters.get(name);
		if(value == null)
			return(0);

		return(value.getValue());
	}
	
	public Map<String, String> getKeys()
	{
		return keys;
	}
	
	public Map<String, CounterEntry> getCounters()
	{
		return counters;
	}
	
	public boolean isHybridReading()
	{
		return isHybridReading;
	}
	
	public boolean isHybridWriting()
	{
		return isHybridWriting;
	}
	
	/**
	 * Joins the values of the named keys in order, writing an empty string for a missing key. With
	 * keys a,b and separator "|" and only b set to "7", the result is "|7". An empty name
	 * collection makes substring(0, -len) throw for any non-empty separator.
	 */
	public String generateKey(Collection<String> keyNames, String separator)
	{
		StringBuffer key = new StringBuffer();

			// separate keys
			for(String keyTmp: keyNames)
			{
				String resultKey = this.keys.get(keyTmp);
				if( resultKey == null )
					resultKey = "";
				
				key.append(resultKey).append(separator);
			}
			
		// trim the last separator
		return(key.substring(0, key.length()-separator.length()));
	}
	
	/**
	 * Like the two-argument form, but the last part is the system time rounded down to a multiple
	 * of slotSize, so entries in the same slot share a key. With slotSize 60000 and time 125000,
	 * the slot part is "120000". A slotSize of 0 falls back to the plain key, which has no
	 * trailing separator.
	 */
	public String generateKey(Collection<String> keyNames, String separator, long slotSize)
	{
		if( slotSize == 0 )
			return( generateKey(keyNames, separator) );
		
		StringBuffer key = new StringBuffer();

		// separate keys
		for(String keyTmp: keyNames)
		{
			String resultKey = this.keys.get(keyTmp);
			if( resultKey == null )
				resultKey = "";
			
			key.append(resultKey).append(separator);
		}

		// last key: date of slot start
		Date timeSystem = this.time.getSystemTime();
		long timeInMillis = ( timeSystem.getTime() / slotSize ) * slotSize;
		key.append( timeInMillis + "" );

		return(key.toString());

	}

	/**
	 * Merges the other entry's counters into this one by name; keys, time and flags of this entry
	 * are kept.
	 */
	public void add(AuditEntry entry)
	{
		for (Map.Entry<String, CounterEntry> item : entry.counters.entrySet())
		{
			CounterEntry thisEntry = this.counters.get(item.getKey());
			
			// if no entry for the same counter, add it, otherwise update value
			// WARNING: CounterEntry to be added to map must be cloned !!!
			if (thisEntry == null)
				this.counters.put(item.getKey(), new CounterEntry(item.getValue()));
			else
				thisEntry.add(item.getValue());
		}

	}
	
	/**
	 * Compares everything except the hybrid flags. There is no matching hashCode override.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof AuditEntry))
			return(false);
	
		AuditEntry a = (AuditEntry)o;
	
		if(a.nodeID != nodeID)
			return(false);
		if(!a.time.equals(time))
			return(false);
		if(!a.nodeType.equals(nodeType))
			return(false);
		if(!a.keys.equals(keys))
			return(false);
		if(!a.counters.equals(counters))
			return(false);
	
		return(true);
	}
}
