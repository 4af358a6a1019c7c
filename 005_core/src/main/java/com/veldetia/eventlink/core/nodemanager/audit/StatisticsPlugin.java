/*
 * Records per-node traffic statistics in time slots. Audit entries are aggregated under the single
 * key el_nodeid. In preCommit each flushed entry becomes a DBAuditStats row holding the ten
 * standard counters and the timeslot last set by setAuditTime, and all rows are saved in one
 * loader call. After every deleteInterval saves, preCommit also asks the loader to delete old
 * statistics. init has to run before handleAuditEntry or preCommit, which checkInit enforces, and
 * the second constructor lets a caller supply its own loader.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntryAggregator;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.DBAuditStatsLoader;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBAuditStats;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class StatisticsPlugin extends AuditPluginBase
{
	private Connection connection;
	/**
	 * Slot width in milliseconds, used by setAuditTime to round the audit time down.
	 */
	private long statisticsResolution;
	/**
	 * Number of successful saves since the last cleanup of old statistics.
	 */
	private int intervalCount;
	private int deleteInterval;
	private DBDate statsTimeslot;
	private AuditEntryAggregator aggregator;

	private Logger logger = Logger.getLogger(this.getClass().getName());
	private boolean init = false;
	private DBAuditStatsLoader loader;
	
	@ExcludeObfuscate
	public StatisticsPlugin()
	{
		// Without an argument a new default loader is created, and the other constructor takes one
		// from the caller.
		loader = new DBAuditStatsLoader();
	}

	@ExcludeObfuscate
	public StatisticsPlugin(DBAuditStatsLoader loader)
	{
		this.loader = loader;
	}
	
	@Override
	@ExcludeObfuscate
	public void init(Properties params) throws PluginException
	{
		try
		{
			// A missing or unparsable resolution is logged as a warning and falls back to 60000
			// ms, one minute.
			statisticsResolution = Long.parseLong(params.getProperty("resolution"));
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Invalid statistics resolution", e);
			statisticsResolution = 60000L;
		}
		
		try
		{
			// A missing or unparsable interval falls back to cleaning once every 1000 saves.
			deleteInterval = Integer.parseInt(params.getProperty("deleteInterval"));
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Invalid delete interval", e);
			deleteInterval = 1000;
		}
		
		Collection<String> keys = new ArrayList<String>();
		keys.add("el_nodeid");
		
		aggregator = new AuditEntryAggregator(keys, ",");
		// The flag is set only here, so checkInit rejects entries and commits until init has run.
		init = true;
	}
	
	private void checkInit() throws PluginException
	{
		if(!init) throw new PluginException("Plugin not initialized");
	}

	@Override
	@ExcludeObfuscate
	public void handleAuditEntry(AuditEntry entry) throws PluginException
	{
		checkInit();
		aggregator.addEntry(entry);
	}

	@Override
	@ExcludeObfuscate
	public void handleInputEntry(InputEntry entry) throws PluginException {}

	@Override
	@ExcludeObfuscate
	public void handleOutputEntry(OutputEntry entry) throws PluginException {}

	@Override
	@ExcludeObfuscate
	public void handleScheduleEntry(ScheduleEntry entry) throws PluginException {}

	@Override
	@ExcludeObfuscate
	public void postCommit() throws PluginException {}

	@Override
	@ExcludeObfuscate
	public void preCommit() throws PluginException
	{
		checkInit();
		
		Map<String, AuditEntry> entries = aggregator.flush();
		
		List<DBAuditStats> stats = new ArrayList<DBAuditStats>();
		
		for(AuditEntry entry : entries.values())
		{
			DBAuditStats auditStats = new DBAuditStats();
			auditStats.nodeID = entry.getNodeID();
			auditStats.in = entry.getCounterValue("el_in");
			auditStats.out = entry.getCounterValue("el_out");
			auditStats.rejected = entry.getCounterValue("el_rejected");
			auditStats.filtered = entry.getCounterValue("el_filtered");
			auditStats.created = entry.getCounterValue("el_created");
			auditStats.duplicated = entry.getCounterValue("el_duplicated");
			auditStats.reducedinmerging = entry.getCounterValue("el_reduced");
			auditStats.reprocessedin = entry.getCounterValue("el_reprocessed");
			auditStats.retrieved = entry.getCounterValue("el_retrieved");
			auditStats.stored = entry.getCounterValue("el_stored");
			// All rows in one save share the timeslot from the most recent setAuditTime call.
			auditStats.timeslot = statsTimeslot;
			stats.add(auditStats);
		}
		
		try
		{
			loader.saveStats(connection, stats);
		}
		catch(DBException e)
		{
			throw new PluginException("Unable to store statistics",e);
		}

		// The count rises only after saveStats succeeds, because a failure has already thrown.
		// With the default of 1000, cleanup runs on the 1000th save, the 2000th and so on.
		intervalCount++;
		if(intervalCount >= deleteInterval)
		{
			intervalCount = 0;
			try
			{
				logger.fine("Cleaning old statistics");
				loader.deleteOldStats(connection);
			}
			catch(DBException e)
			{
				// A failed cleanup is only logged, so preCommit still completes and the count has
				// already been reset.
				logger.log(Level.WARNING, "Unable to clean old statistics from the database", e);
			}
		}
	}

	@Override
	@ExcludeObfuscate
	public void recoveryPostCommit(int index) throws PluginException {}

	@Override
	@ExcludeObfuscate
	public void recoveryRollback(int index) throws PluginException {}

	@Override
	@ExcludeObfuscate
	public void rollback() throws PluginException {}

	@Override
	@ExcludeObfuscate
	public void setAuditTime(AuditTime time)
	{
		// Rounds down to the slot start; with a 60000 ms resolution, a local time of 125000 ms
		// gives 120000.
		long slot = (time.getLocalTime().getTime() / statisticsResolution) * statisticsResolution;
		statsTimeslot = new DBDate(new Date(slot));
	}

	@Override
	@ExcludeObfuscate
	public void setConnection(Connection conn)
	{
		// This one connection is used both for saving statistics and for deleting old ones.
		connection = conn;
	}
}
