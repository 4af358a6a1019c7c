/*
 * Buffers audit data for a transaction and writes it to the database in preCommit. Audit entries
 * go into an aggregator set up with ten key names. Input and output entries are turned into detail
 * records straight away and held in lists. preCommit flushes the aggregator and makes one
 * fixed-counter row per flushed entry, plus one custom-counter row per extra counter, each stamped
 * with a time slot. It then saves all four lists in one DBAuditLoader call, using the host from
 * init and the connection from setConnection, while rollback drops everything buffered since the
 * last save.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntryAggregator;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.CounterEntry;
import com.veldetia.eventlink.core.modules.auditplugin.DiscardEntry;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.DBAuditLoader;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBAuditCounters;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBCustomCounters;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBInputDetails;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBOutputDetails;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

@ExcludeObfuscate
public class StandardAuditPlugin extends AuditPluginBase
{
	private Connection conn;
	private String host;
	/**
	 * These four lists hold rows gathered since the last successful save or rollback, and both of
	 * those replace them with empty lists.
	 */
	private List<DBAuditCounters> auditCounters;
	private List<DBCustomCounters> customCounters;
	private List<DBInputDetails> inputDetails;
	private List<DBOutputDetails> outputDetails;
	private AuditEntryAggregator auditEntryAggregator;
	private DBDate auditSlot;
	/**
	 * Length of an audit slot in milliseconds; preCommit rounds each entry's local time down to a
	 * multiple of it.
	 */
	private long slotSize;
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	@ExcludeObfuscate
	public StandardAuditPlugin()
	{
		// The default is 15 minutes, that is 900000 ms, and init can replace it.
		slotSize = 15 * 60 * 1000;
		auditCounters = new ArrayList<DBAuditCounters>();
		customCounters = new ArrayList<DBCustomCounters>();
		inputDetails = new ArrayList<DBInputDetails>();
		outputDetails = new ArrayList<DBOutputDetails>();
		// The aggregator gets these key names with a comma separator, and preCommit reads the same
		// names back from each flushed entry to fill the key columns.
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("el_addkey");
		keys.add("el_inputid");
		keys.add("el_inputlink");
		keys.add("el_inrectype");
		keys.add("el_inrejstore");
		keys.add("el_outputid");
		keys.add("el_outputlink");
		keys.add("el_outrejstore");
		keys.add("el_outrectype");
		keys.add("el_nodeid");
		auditEntryAggregator = new AuditEntryAggregator(keys, ",");
	}

	@Override
	@ExcludeObfuscate
	public void init(Properties params) throws PluginException
	{
		try
		{
			// host is read before the slot size is parsed, so a bad auditSlotSize still leaves
			// host set for the check below.
			host = params.getProperty("host");
			// auditSlotSize is given in minutes, so "5" gives 300000 ms. A missing or non-numeric
			// value throws NumberFormatException, which is caught below and keeps the default, and
			// a zero or negative result also keeps it.
			long newSlotSize = Integer.parseInt(params.getProperty("auditSlotSize")) * 60 * 1000;
			if(newSlotSize > 0)
			{
				slotSize = newSlotSize;
			}
		}
		catch (NumberFormatException e) {}

		// A host is required because preCommit builds its DBAuditLoader from it.
		if(host == null || host.equals(""))
		{
			throw new PluginException("Host name missing");
		}
	}
	
	@Override
	@ExcludeObfuscate
	public void recoveryRollback(int index) throws PluginException {}
	
	@Override
	@ExcludeObfuscate
	public void recoveryPostCommit(int index) throws PluginException {}
	
	@Override
	@ExcludeObfuscate
	public void rollback() throws PluginException
	{
		// Fresh lists and a flush whose result is dropped make sure no rows from the aborted
		// transaction reach the next save.
		auditCounters = new ArrayList<DBAuditCounters>();
		customCounters = new ArrayList<DBCustomCounters>();
		inputDetails = new ArrayList<DBInputDetails>();
		outputDetails = new ArrayList<DBOutputDetails>();
		auditEntryAggregator.flush();
	}
	
	@Override
	@ExcludeObfuscate
	public void setConnection(Connection conn)
	{
		this.conn = conn;
	}
	
	@Override
	@ExcludeObfuscate
	public void handleAuditEntry(AuditEntry entry) throws PluginException
	{
		auditEntryAggregator.addEntry(entry);
	}

	@Override
	@ExcludeObfuscate
	public void handleInputEntry(InputEntry entry) throws PluginException
	{
		DBInputDetails input = new DBInputDetails();
		// timesSet is true only when the local collection start is after the epoch, while start
		// and end are taken from system time.
		input.timesSet = entry.getCollectionStart().getLocalTime().getTime() > 0;
		input.start = entry.getCollectionStart().getSystemTime().getTime();
		input.end = entry.getCollectionEnd().getSystemTime().getTime();
		input.bytesIn = entry.getBytesIn();
		// Add discard reasons together
		String discardReason = "";
		
		// Discarded bytes are summed, and non-empty reasons are joined with ";", so reasons "A",
		// "" and "B" give "A;B".
		for(DiscardEntry discardEntry : entry.getDiscardEntries())
		{
			input.bytesDiscarded += discardEntry.getBytes();
			if(discardEntry.getReason() != null && !discardEntry.getReason().equals(""))
			{
				discardReason += (discardReason.equals("") ? "" : ";") + discardEntry.getReason();
			}
		}
		logger.finest("discardReason length "+discardReason.length());
		// The joined reason is cut to its first 2000 characters, and shorter text is stored
		// unchanged.
		if(discardReason.length() > 2000){
			logger.finest("DiscardReason is longer than 2000 characters ("+discardReason.length()+"), truncating it to 2000 characters.");
			StringBuilder sb = new StringBuilder(discardReason);
			input.discardReason = sb.substring(0, 2000);
			logger.finest("DiscardReason length is now "+input.discardReason.length());
		}
		else{
			input.discardReason = discardReason;
			logger.finest("DiscardReason is less than 2000 characters ("+input.discardReason .length()+").");
		}
		input.fileName = entry.getValue("el_filename");
		input.inputID = entry.getValue("el_inputid");
		input.scheduleID = entry.getValue("el_scheduleid");
		input.sourceID = entry.getValue("el_sourceid");
		inputDetails.add(input);
	}

	@Override
	@ExcludeObfuscate
	public void handleOutputEntry(OutputEntry entry) throws PluginException
	{
		DBOutputDetails output = new DBOutputDetails();
		// Works like the input case: timesSet comes from the local distribution start, and start
		// and end come from system time.
		output.timesSet = entry.getDistributionStart().getLocalTime().getTime() > 0;
		output.start = entry.getDistributionStart().getSystemTime().getTime();
		output.end = entry.getDistributionEnd().getSystemTime().getTime();
		output.bytesOut = entry.getBytesOut();
		output.fileName = entry.getValue("el_filename");
		output.outputID = entry.getValue("el_outputid");
		output.destinationID = entry.getValue("el_destinationid");
		outputDetails.add(output);
	}

	@Override
	@ExcludeObfuscate
	public void handleScheduleEntry(ScheduleEntry entry) throws PluginException
	{
		// Not used in this plugin
	}

	@Override
	@ExcludeObfuscate
	public void setAuditTime(AuditTime time)
	{
		// Not needed in this plugin
	}
	
	@Override
	@ExcludeObfuscate
	public void preCommit() throws PluginException
	{
		// The flush empties the aggregator, and only the values of the returned map are used.
		Collection<AuditEntry> entries = auditEntryAggregator.flush().values();
		for(AuditEntry entry : entries)
		{
			DBAuditCounters audit = new DBAuditCounters();
			AuditTime time = entry.getTime();
			Date timeLocal = time.getLocalTime();
			// Integer division rounds down to the slot start; with 900000 ms slots, a time of
			// 1000000 ms becomes 900000.
			long timeInMillis = (timeLocal.getTime() / slotSize) * slotSize;
			audit.auditSlot = new DBDate(new Date(timeInMillis));
			audit.additionalKey = entry.getKey("el_addkey");
			audit.inputID = entry.getKey("el_inputid");
			audit.inputLink = entry.getKey("el_inputlink");
			audit.inputRecordType = entry.getKey("el_inrectype");
			audit.inRejectedStore = entry.getKey("el_inrejstore");
			audit.outputID = entry.getKey("el_outputid");
			audit.outputLink = entry.getKey("el_outputlink");
			audit.outRejectedStore = entry.getKey("el_outrejstore");
			audit.outputRecordType = entry.getKey("el_outrectype");
			// The HashMap copy lets the ten standard counters be removed without touching the
			// entry's own map, so what remains after the removals becomes custom-counter rows.
			Map<String, CounterEntry> counters = new HashMap<String, CounterEntry>(entry.getCounters());
			audit.created = counters.remove("el_created").getValue();
			audit.duplicated = counters.remove("el_duplicated").getValue();
			audit.filtered = counters.remove("el_filtered").getValue();
			audit.in = counters.remove("el_in").getValue();
			audit.out = counters.remove("el_out").getValue();
			audit.rejected = counters.remove("el_rejected").getValue();
			audit.reprocessedIn = counters.remove("el_reprocessed").getValue();
			audit.stored = counters.remove("el_stored").getValue();
			audit.retrieved = counters.remove("el_retrieved").getValue();
			audit.reduced = counters.remove("el_reduced").getValue();
			audit.nodeID = entry.getNodeID();
			auditCounters.add(audit);
			for(Map.Entry<String, CounterEntry> mapEntry : counters.entrySet())
			{
				CounterEntry counter = mapEntry.getValue();
				DBCustomCounters custom = new DBCustomCounters();
				custom.additionalKey = entry.getKey("el_addkey");
				custom.auditKey = mapEntry.getKey();
				custom.auditSlot = new DBDate(new Date(timeInMillis));
				// The numeric counter type is stored as its digit character, so type 3 becomes
				// '3'.
				custom.counterType = (char)(counter.getType() + '0');
				custom.inputID = entry.getKey("el_inputid");
				custom.inputLink = entry.getKey("el_inputlink");
				custom.inputRecordType = entry.getKey("el_inrectype");
				custom.inRejectedStore = entry.getKey("el_inrejstore");
				custom.nodeID = entry.getNodeID();
				custom.outputID = entry.getKey("el_outputid");
				custom.outputLink = entry.getKey("el_outputlink");
				custom.outputRecordType = entry.getKey("el_outrectype");
				custom.outRejectedStore = entry.getKey("el_outrejstore");
				custom.value = counter.getValue();
				customCounters.add(custom);
			}
		}
		// A new loader is built for each save from the host and connection set earlier.
		DBAuditLoader counter = new DBAuditLoader(host, conn);
		try
		{
			counter.saveData(auditCounters, customCounters, inputDetails, outputDetails);
		}
		catch (DBException e)
		{
			throw new PluginException("Counter data could not be saved",e);
		}
		// The lists are reset only after a successful save. If saveData throws, they keep their
		// rows, but the aggregator has already been flushed.
		auditCounters = new ArrayList<DBAuditCounters>();
		customCounters = new ArrayList<DBCustomCounters>();
		inputDetails = new ArrayList<DBInputDetails>();
		outputDetails = new ArrayList<DBOutputDetails>();
	}
	
	@Override
	@ExcludeObfuscate
	public void postCommit() throws PluginException {}
}
