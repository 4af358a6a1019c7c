package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditNodeType;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.CounterEntry;
import com.veldetia.eventlink.core.modules.auditplugin.DiscardEntry;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * AuditParser reads audit entries from Strings and returns the corresponding structures. If there are any
 * errors, AuditException is thrown. Key fields are validated against their maximum lengths.
 */
public class AuditParser 
{
	
	private static final int INPUT_ID_LENGTH = 200;
	private static final int OUTPUT_ID_LENGTH = 200;
	private static final int INPUT_LINK_LENGTH = 20;
	private static final int OUTPUT_LINK_LENGTH = 20;
	private static final int IN_REJECTED_STORE_LENGTH = 20;
	private static final int OUT_REJECTED_STORE_LENGTH = 20;
	private static final int ADDITIONAL_KEY_LENGTH = 50;
	private static final int INPUT_RECORD_TYPE_LENGTH = 50;
	private static final int OUTPUT_RECORD_TYPE_LENGTH = 50;
	private static final int SOURCE_ID_LENGTH = 30;
	private static final int FILE_NAME_LENGTH = 500;
	private static final int DISCARD_REASON_LENGTH = 200;
	private static final int EVENT_KEY_LENGTH = 20;
	private static final int EVENT_MESSAGE_LENGTH = 2000;
	private static final int AUDIT_KEY_LENGTH = 20;
	
	private String host;
	private Logger logger = Logger.getLogger(this.getClass().getName()); 
	
	/**
	 * Creates a new AuditParser.
	 * @param host The name of the host running this Node Manager.
	 */
	public AuditParser(String host)
	{
		this.host = host;
	}
	
	/**
	 * Processes a key log line and a counter log line relating to a single node
	 * and creates an AuditEntry. The fields are validated and AuditException is
	 * thrown in case of an error.
	 * @param node Information for the node.
	 * @param time Information on time relating to the audit data.
	 * @param keyLine key/value pair line for the audit line.
	 * @param counterLine counter line for the audit line.
	 * @return The parsed audit entry.
	 * @exception AuditException Parse error.
	 */
	public AuditEntry parseAudit(AuditNode node, AuditTime time, String keyLine, 
									String counterLine) throws AuditException
	{
	  return parseAudit(node, time, keyLine, counterLine, 0);
	}
	
	
	public AuditEntry parseAudit(AuditNode node, AuditTime time, String keyLine, 
		String counterLine, long auditNodeID) throws AuditException
	{
		long nodeID = 0;
		// A positive auditNodeID overrides the node's own ID; the four-argument overload passes 0,
		// so the node's ID is used.
		if (auditNodeID > 0)
		{
			nodeID = auditNodeID;
		}
		else
		{
			nodeID = node.getNodeID();
		}
		
		AuditEntry entry = new AuditEntry(nodeID, time, 
						new AuditNodeType(node.getType()), node.isHybridReading(),
						node.isHybridWriting());
		Map<String, String> keys = entry.getKeys();
		Map<String, CounterEntry> counters = entry.getCounters();

		logger.finest("node: "+node.getName()+" keyline: " + keyLine + " counterline: " + counterLine);
		
		//keys:
		String[] parts = keyLine.split("\\s+");
		
		try
		{			
			keys.put("el_streamid", "" + node.getStreamID());
					
			// The keys are put before validation, so a failed validation throws AuditException and
			// the half-filled entry is never returned.
			keys.put("el_inputid", parts[1]);
			keys.put("el_outputid", parts[2]);
			keys.put("el_inputlink", parts[3]);
			keys.put("el_inrejstore", parts[4]);
			keys.put("el_outputlink", parts[5]);
			keys.put("el_outrejstore", parts[6]);
			keys.put("el_inrectype", parts[7]);
			keys.put("el_addkey", parts[8]);
			keys.put("el_outrectype", parts[9]);
			
			validateAuditField("InputID", parts[1], INPUT_ID_LENGTH, keyLine);
			validateAuditField("OutputID", parts[2], OUTPUT_ID_LENGTH, keyLine);
			validateAuditField("InputLink", parts[3], INPUT_LINK_LENGTH, keyLine);
			validateAuditField("OutputLink", parts[5], OUTPUT_LINK_LENGTH, keyLine);
			validateAuditField("InRejectedStore", parts[4], IN_REJECTED_STORE_LENGTH, keyLine);
			validateAuditField("OutRejectedStore", parts[6], OUT_REJECTED_STORE_LENGTH, keyLine);
			validateAuditField("InputRecordType", parts[7], INPUT_RECORD_TYPE_LENGTH, keyLine);
			validateAuditField("AdditionalKey", parts[8], ADDITIONAL_KEY_LENGTH, keyLine);
			validateAuditField("OutputRecordType", parts[9], OUTPUT_RECORD_TYPE_LENGTH, keyLine);

			for (int i = 10; i < parts.length; i++)
			{
				// Custom keys have the form name:value. A token with no colon makes customKeys[1]
				// throw, which is reported as a parse error.
				String[] customKeys = parts[i].split("\\:");
				validateAuditField("AuditKey", customKeys[1], AUDIT_KEY_LENGTH, parts[i]);
				keys.put(customKeys[0], customKeys[1]);
			}
		}
		catch (RuntimeException e)
		{
			ELMessage elm = new ELMessage("NODEMANAGER05002", keyLine, e.toString());
			throw new AuditException(elm, e);
		}
		
		//counters
		parts = counterLine.split("\\s+");
		
		long refTime = time.getLocalTime().getTime();
		
		try
		{
			// The standard counters take type 0 and are all stamped with the local time of the
			// audit time.
			counters.put("el_in", new CounterEntry(0, Long.parseLong(parts[1]), refTime));
			counters.put("el_out", new CounterEntry(0, Long.parseLong(parts[2]), refTime));
			counters.put("el_filtered", new CounterEntry(0, Long.parseLong(parts[3]), refTime));
			counters.put("el_rejected", new CounterEntry(0, Long.parseLong(parts[4]), refTime));
			counters.put("el_reprocessed", new CounterEntry(0, Long.parseLong(parts[5]), refTime));
			counters.put("el_created", new CounterEntry(0, Long.parseLong(parts[6]), refTime));
			counters.put("el_duplicated", new CounterEntry(0, Long.parseLong(parts[7]), refTime));
			counters.put("el_stored", new CounterEntry(0, Long.parseLong(parts[8]), refTime));
			counters.put("el_retrieved", new CounterEntry(0, Long.parseLong(parts[9]), refTime));
			counters.put("el_reduced", new CounterEntry(0, Long.parseLong(parts[10]), refTime));
			
			for (int i = 11; i < parts.length; i++)
			{
				String[] customCounters = parts[i].split("\\:");
				// This validates the first token of the counter line, not the custom counter name.
				validateAuditField("CustomCounterName", parts[0], AUDIT_KEY_LENGTH, counterLine);
				int type = Integer.parseInt(customCounters[1]);
				long value = Long.parseLong(customCounters[2]);
				counters.put(customCounters[0], new CounterEntry(type, value, refTime));
			}
			
			
			keys.put("el_nodeid", "" + nodeID);
			keys.put("el_node_name", node.getName());
			keys.put("el_stream_name", node.getStreamName());
			keys.put("el_cfg_name", node.getCfgName());
			keys.put("el_cfg_version", node.getCfgVersion());
			
		}
		catch (AuditException ae)
		{
			// AuditException is rethrown as is so it is not wrapped again by the RuntimeException
			// handler below.
			throw ae;
		}
		catch (RuntimeException e)
		{
			ELMessage elm = new ELMessage("NODEMANAGER05002", counterLine, e.toString());
			throw new AuditException(elm, e);
		}

		return entry;
	}
	
	
	

	/**
	 * Parses an input line and creates a new InputEntry.
	 * @param node Information for the node.
	 * @param line input line containing the information 
	 * @param discarded list of discarded lines
	 * @return The parsed input entry.
	 * @exception AuditException Parse error.
	 */
	public InputEntry parseInput(AuditNode node, String line, List<String> discarded) throws AuditException
	{
		InputEntry entry = null;
		String sourceID = node.getSourceID();
		
		// The limit of 8 keeps any spaces in the file name inside parts[7].
		String[] parts = line.split("\\s+", 8);

		try
		{
			validateAuditField("InputID", parts[1], INPUT_ID_LENGTH, line);
			validateAuditField("SourceID", parts[6], SOURCE_ID_LENGTH, line);
			validateAuditField("FileName", parts[7], FILE_NAME_LENGTH, line);

			// Times in the line are epoch seconds, so they are scaled to milliseconds; for
			// example, 1000 becomes 1000000 ms.
			DBDate tmpTime = new DBDate(new Date(Long.parseLong(parts[3]) * 1000));
			AuditTime start = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			tmpTime = new DBDate(new Date(Long.parseLong(parts[4]) * 1000));
			AuditTime end = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			long bytesIn = 0;
					
			// Bytes are read only when the node has a source ID, is flagged multi-NE, or is hybrid
			// reading; otherwise bytesIn stays 0.
			if (sourceID != null || isMultiNENode(node) || node.isHybridReading())
			{
				bytesIn = Long.parseLong(parts[5]);
			}
			
			entry = new InputEntry(node.getNodeID(), start, end, bytesIn);
			entry.setValue("el_inputid", parts[1]);
			entry.setValue("el_streamid", "" + node.getStreamID());
			
			if (!parts[2].equals("-"))
			{
				entry.setValue("el_scheduleid", parts[2]);
			}
			
			// A "-" source ID falls back to the node's source ID, which may be null; that case is
			// rejected below.
			if (parts[6].equals("-")) 
			{
				entry.setValue("el_sourceid", sourceID);
			}
			else
			{
				entry.setValue("el_sourceid", parts[6]);
			}

			if (!parts[7].equals("-"))
			{
				entry.setValue("el_filename", parts[7]);
			}
			  
			//neither the node nor the line gives a source id
			if (sourceID == null && parts[6].equals("-"))
			{
				throw new AuditException(new ELMessage("NODEMANAGER06025", line));
			}
			  
			//read discarded lines
			for(int i=0;i<discarded.size();i++)
			{
				String dLine = discarded.get(i);
				// A discard line is split into three tokens, so the reason keeps its spaces;
				// parts[1] is the discarded count.
				parts = dLine.split("\\s+", 3);
				validateAuditField("DiscardReason", parts[2], DISCARD_REASON_LENGTH, dLine);
				entry.addDiscardEntry(new DiscardEntry(Long.parseLong(parts[1]), parts[2]));
			}
			entry.setValue("el_nodeid", node.getNodeID() + "");
			entry.setValue("el_node_name", node.getName());
			entry.setValue("el_stream_name", node.getStreamName());
			entry.setValue("el_cfg_name", node.getCfgName());
			entry.setValue("el_cfg_version", node.getCfgVersion());
			
		}
		catch (RuntimeException e)
		{
			ELMessage elm = new ELMessage("NODEMANAGER05002", line, e.toString());
			throw new AuditException(elm, e);
		}
		
		return entry;
	}

	/**
	 * Parses an output line and creates a new OutputEntry.
	 * @param node Information for the node.
	 * @param line output line containing the information 
	 * @return The parsed output entry.
	 * @exception AuditException Parse error.
	 */
	public OutputEntry parseOutput(AuditNode node, String line) throws AuditException
	{
		OutputEntry entry = null;
		String destinationID = node.getDestinationID();
		
		// The limit of 6 keeps any spaces in the file name inside parts[5].
		String[] parts = line.split("\\s+", 6);

		try
		{			
			validateAuditField("OutputID", parts[1], OUTPUT_ID_LENGTH, line);
			validateAuditField("FileName", parts[5], FILE_NAME_LENGTH, line);

			DBDate tmpTime = new DBDate(new Date(Long.parseLong(parts[2]) * 1000));
			AuditTime start = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			tmpTime = new DBDate(new Date(Long.parseLong(parts[3]) * 1000));
			AuditTime end = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			long bytesOut = 0;
				
			if (destinationID != null || node.isHybridWriting())
			{
				bytesOut = Long.parseLong(parts[4]);
			} 	

			entry = new OutputEntry(node.getNodeID(), start, end, bytesOut);
			entry.setValue("el_outputid", parts[1]);
			entry.setValue("el_destinationid", destinationID);
			
			if (!parts[5].equals("-"))
			{
				entry.setValue("el_filename", parts[5]);
			}
			
			entry.setValue("el_streamid", "" + node.getStreamID());
			entry.setValue("el_nodeid", "" + node.getNodeID());
			entry.setValue("el_node_name", node.getName());
			entry.setValue("el_stream_name", node.getStreamName());
			entry.setValue("el_cfg_name", node.getCfgName());
			entry.setValue("el_cfg_version", node.getCfgVersion());
			
		}
		catch (RuntimeException e)
		{
			ELMessage elm = new ELMessage("NODEMANAGER05002", line, e.toString());
			throw new AuditException(elm, e);
		}
		
		return entry;
	}


	/**
	 * Parses an output line that carries its own destination id and creates a new OutputEntry.
	 * @param node Information for the node.
	 * @param line output line containing the information 
	 * @return The parsed output entry.
	 * @exception AuditException Parse error.
	 */
	public OutputEntry parseOutputDestId(AuditNode node, String line) throws AuditException
	{
		OutputEntry entry = null;
		// parts[5] is read inside the try block, so a short line is reported as an
		// AuditException.
		String[] parts = line.split("\\s+", 7);
		String destinationID = null;

		try
		{			
			destinationID = parts[5];
			validateAuditField("OutputID", parts[1], OUTPUT_ID_LENGTH, line);
			validateAuditField("FileName", parts[6], FILE_NAME_LENGTH, line);

			DBDate tmpTime = new DBDate(new Date(Long.parseLong(parts[2]) * 1000));
			AuditTime start = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			tmpTime = new DBDate(new Date(Long.parseLong(parts[3]) *1000));
			AuditTime end = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			long bytesOut = 0;
				
			// destinationID comes from a split element and is never null here, so the byte count
			// is always parsed.
			if (destinationID != null)
			{
				bytesOut = Long.parseLong(parts[4]);
			} 	

			entry = new OutputEntry(node.getNodeID(), start, end, bytesOut);
			entry.setValue("el_outputid", parts[1]);
			entry.setValue("el_destinationid", destinationID);
			
			if (!parts[6].equals("-"))
			{
				entry.setValue("el_filename", parts[6]);
			}
			
			entry.setValue("el_streamid", "" + node.getStreamID());
			entry.setValue("el_nodeid", "" + node.getNodeID());
			entry.setValue("el_node_name", node.getName());
			entry.setValue("el_stream_name", node.getStreamName());
			entry.setValue("el_cfg_name", node.getCfgName());
			entry.setValue("el_cfg_version", node.getCfgVersion());
			
		}
		catch (RuntimeException e)
		{
			ELMessage elm = new ELMessage("NODEMANAGER05002", line, e.toString());
			throw new AuditException(elm, e);
		}
		
		return entry;
	}	
	
	/**
	 * Parses a schedule log line relating to a single node and returns a ScheduleEntry.
	 * @param node Information for the node.
	 * @param line line for the schedule audit line.
	 * @return The parsed schedule entry.
	 * @exception AuditException Parse error.
	 */
	public ScheduleEntry parseSchedule(AuditNode node, String line) throws AuditException
	{
		// The limit of 8 lets the last field, parts[7], keep its spaces.
		String[] parts = line.split("\\s+", 8);

		try
		{
			DBDate tmpTime = new DBDate(new Date(Long.parseLong(parts[1]) * 1000));
			AuditTime requestedStart = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			tmpTime = new DBDate(new Date(Long.parseLong(parts[2]) * 1000));
			AuditTime actualStart = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			tmpTime = new DBDate(new Date(Long.parseLong(parts[3]) * 1000));
			AuditTime end = new AuditTime(tmpTime.getLocal(), tmpTime.getGMT(), tmpTime.getSystem());
			
			return new ScheduleEntry(node.getNodeID(), requestedStart, actualStart, end, parts[4], parts[5], 
							Integer.parseInt(parts[6]), parts[7], node.getStreamName(), node.getName());
		}
		catch (RuntimeException e)
		{
			ELMessage elm = new ELMessage("NODEMANAGER05002", line, e.toString());
			throw new AuditException(elm, e);
		}
	}
	
	
	/**
	 * Parses events. Only the event key is validated; long messages are truncated.
	 * @param line Line containing the message.
	 * @return The parsed message entry.
	 * @exception AuditException Parse error.
	 */
	public DBEvent parseMessage(String line) throws AuditException
	{
		String[] parts = line.split("\\s+", 5);
		DBEvent event = new DBEvent();

		//time can be longer than a Java int

		try
		{
			// Unlike the other lines, the event time is already in milliseconds and is not
			// multiplied.
			event.eventTime = new DBDate(new Date(Long.parseLong(parts[1])));
			event.eventType = parts[2].charAt(0);
			
			if (event.eventType == 'E' || event.eventType == 'W' || event.eventType == 'I')
			{
				validateAuditField("EventKey", parts[3], EVENT_KEY_LENGTH, line);
				event.key = parts[3];
				if (parts[4].length() > EVENT_MESSAGE_LENGTH)
				{
					event.message = parts[4].substring(0, EVENT_MESSAGE_LENGTH);
				}
				else
				{
					// An empty message is stored as a single space.
					event.message = parts[4].length() == 0 ? " " : parts[4];
				}
			}
			else if (event.eventType == 'L')
			{
				//no key, the rest of the line is the message
				
				event.key = "";
				// With the limit of 5, an "L" line with only one message word has four parts, so
				// only parts[3] is used.
				if (parts.length == 5)
				{
					event.message = parts[3] + " " + parts[4];
				}
				else
				{
					event.message = parts[3];
				}
			}
			else
			{
				//unknown type
				throw new AuditException(
						new ELMessage("NODEMANAGER05002", line, "message type not in {E, W, I, L}"));
			}
		}
		catch (RuntimeException e)
		{
			ELMessage elm = new ELMessage("NODEMANAGER05002", line, e.toString());
			throw new AuditException(elm, e);
		}
		
		event.host = this.host;
		
		return event;
	}

	/**
	 * Validates that a string is not empty and not longer than allowed.
	 * @param name Name of the field (used in error messages)
	 * @param value The value to check.
	 * @param maxLength The maximum length of the value.
	 * @param line the line from which this value was parsed. Used in case of errors.
	 */
	private void validateAuditField(String name, String value, int maxLength, 
									String line) throws AuditException
	{
		// The length check runs first, so an empty value gives NODEMANAGER06015 and an overlong
		// one gives NODEMANAGER06008.
		if (value.length() > maxLength)
		{
			throw new AuditException(new ELMessage("NODEMANAGER06008", name, line, 
									"" + value.length(), "" + maxLength));
		}

		/*
		 * Values with 0 length should also be rejected.
		 */
		if (value.length() < 1)
		{
			
			throw new AuditException(new ELMessage("NODEMANAGER06015", name,line));
		}
		
	}
	
	/**
	 * Checks if the node is flagged as a multi-NE node. If node is not ProcessNode, it will
	 * return false.
	 * @param node Check this node.
	 * @return True if the node is multine, false otherwise.
	 */
	private boolean isMultiNENode(AuditNode node)
	{
		// Only a ProcessNode carries flags; any other node, or a ProcessNode with null flags,
		// counts as not multi-NE.
		if (node instanceof ProcessNode)
		{
			NodeFlags flags = ((ProcessNode)node).getFlags();
			return flags == null ? false : flags.isMultiNe();
		}
		else
		{
			return false;
		}
	}
}
