/*
 * Builds audit report data one transaction at a time. Audit entries feed a time-slot aggregator
 * and also update per-input and per-output detail maps and a map of input-to-output pairs; input
 * and output entries fill in file names, times, byte counts, stream IDs and discards in the same
 * detail maps. preCommit turns the aggregated counters into DBReportCounters rows, saves them with
 * the three maps through DBAuditReportLoader, then starts empty maps, while rollback throws
 * everything collected away. init must run before any audit entry, rollback or preCommit because
 * it creates the aggregator, and setConnection and setStripedLock supply what the loader is built
 * with.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntryAggregator;
import com.veldetia.eventlink.core.modules.auditplugin.AuditNodeType;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.DiscardEntry;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;
import com.veldetia.eventlink.core.nodemanager.dblib.DBAuditReportLoader;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBInOutMapping;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportCounters;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportDiscarded;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportInputDetails;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBReportOutputDetails;
import com.google.common.util.concurrent.Striped;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plugin for populating auditreport
 */
@ExcludeObfuscate
public class AuditReportPlugin extends AuditPluginBase{

	@ExcludeObfuscate
    public AuditReportPlugin() {
        // The default slot length is 15 minutes, 15*60*1000 = 900000 ms, kept unless init reads a
        // positive auditSlotSize.
        slotSize=15*60*1000;
    }

    private Connection conn;
    /**
     * Input details keyed by input ID; a detail may first appear as a placeholder from
     * handleAuditEntry and be completed later by handleInputEntry, or be created in the opposite
     * order.
     */
    private Map<String, DBReportInputDetails> inputDetails = new HashMap<String, DBReportInputDetails>();
    /**
     * Output details keyed by output ID, filled the same way from audit entries and output
     * entries.
     */
    private Map<String, DBReportOutputDetails> outputDetails = new HashMap<String,DBReportOutputDetails>();
    /**
     * Input-output pairs keyed by "inputID,outputID", so a pair seen many times is stored once.
     */
    private Map<String, DBInOutMapping> inOutMapping = new HashMap<String,DBInOutMapping>();

    private AuditEntryAggregator auditEntryAggregator;
    /**
     * Slot length in milliseconds, handed to the aggregator when init creates it.
     */
    private long slotSize;
    private Logger logger = Logger.getLogger(getClass().getName());
    private boolean usePartitionedDBTables = false;

    /**
     * Passed unchanged to each DBAuditReportLoader; it stays null unless setStripedLock was
     * called.
     */
    private Striped<Lock> stripedLock;

    /**
     * Instance method for initializing plugin
     * @param params all the properties needed for operating plugin's methods, may contain
     *        auditSlotSize, how big audit slots will be, eg 15 (minutes)
     * @throws PluginException
     */
    @ExcludeObfuscate
    public void init( Properties params ) throws PluginException
    {
        try {
            // The parameter is in minutes, so "5" gives 5*60*1000 = 300000 ms. A missing value
            // makes Integer.parseInt throw NumberFormatException, which is only logged and leaves
            // the slot size as it was; zero or a negative value is ignored too.
            long newSlotSize = Integer.parseInt(params.getProperty("auditSlotSize"))*60*1000;
            if( newSlotSize > 0 ) {
                slotSize = newSlotSize;
            }
        }catch( NumberFormatException e ) {
        	logger.log(Level.FINE,"Unable to read param 'auditSlotSize'", e);
        }

        String partionedDBTablesParam = params.getProperty("partitionedDBTables");
        if (partionedDBTablesParam != null)
        {
            partionedDBTablesParam = partionedDBTablesParam.trim();
            // After trimming, "true", "yes" or "1" in any letter case turns partitioned tables on;
            // any other value leaves the flag unchanged.
            if (partionedDBTablesParam.equalsIgnoreCase("true") || partionedDBTablesParam.equalsIgnoreCase("yes") ||
                    partionedDBTablesParam.equalsIgnoreCase("1"))
            {
                usePartitionedDBTables = true;
            }
        } // if param present

        logger.log(Level.INFO,"Using partitioned database tables: " + Boolean.toString(usePartitionedDBTables));

        // The aggregator groups audit entries by node ID and out/reject store within each slot,
        // joining the key parts with commas; preCommit relies on that separator to split the slot
        // time off the key.
        ArrayList<String> keys = new ArrayList<String>();
		keys.add("el_nodeid");
		keys.add("el_outrejstore");
		auditEntryAggregator = new AuditEntryAggregator(keys, ",", slotSize );
    }

    /**
     * The recovery hooks do nothing in this plugin.
     */
    @ExcludeObfuscate
    public void recoveryRollback(int currentMode) throws PluginException
    {
    }

    @ExcludeObfuscate
    public void recoveryPostCommit(int currentMode) throws PluginException
    {
    }

    @ExcludeObfuscate
    public void rollback() throws PluginException
    {
        // Drops the pending details and aggregated counters without saving them.
        auditEntryAggregator.flush();
        // Fresh maps replace the old ones, so the next transaction starts with no details or
        // mappings.
        inputDetails = new HashMap<String,DBReportInputDetails>();
        outputDetails = new HashMap<String,DBReportOutputDetails>();
        inOutMapping = new HashMap<String,DBInOutMapping>();
    }

    @ExcludeObfuscate
    public void setConnection( Connection conn )
    {
        this.conn = conn;
    }

    @ExcludeObfuscate
    public void handleAuditEntry( AuditEntry entry ) throws PluginException
    {
        logger.finest("Handling audit entry for node: '"+entry.getKey("el_nodeid")+"' storage: '"+entry.getKey("el_outrejstore")+"'");
        // Every audit entry goes to the aggregator first, whatever its node type, before the
        // detail maps are touched.
        auditEntryAggregator.addEntry( entry );
        AuditNodeType type = entry.getNodeType();
        // The decoder and encoder tests are independent, so one entry can update both an input
        // detail and an output detail.
        if( type.isDecoder() || entry.isHybridReading()) {

            logger.finest("Audit entry is from decoder");
            DBReportInputDetails input = null;
            String inputID = entry.getKey("el_inputid");
            // An input not seen yet gets a placeholder with zero times and bytes and "-" for file
            // name and source, which handleInputEntry may fill in later. recordsIn then
            // accumulates, so two entries with el_in 10 and 5 for the same input ID give 15.
            if(( input = inputDetails.get( inputID ) ) == null ) {
                input = new DBReportInputDetails();
                input.start = 0;
                input.end = 0;
                input.bytesIn = 0;
                input.fileName = "-";
                input.inputID = inputID;
                input.sourceID = "-";
                inputDetails.put( input.inputID, input );
            }
            input.recordsIn += entry.getCounterValue("el_in");
        }
        if( type.isEncoder() || entry.isHybridWriting() ) {

            logger.finest("Audit entry is from encoder");

            logger.finest( "Handling output entry from outputID: '"+entry.getKey("el_outputid")+"'" );

            // An output ID of "-" ends handling here; the mapping step below skips such an entry
            // in any case.
            if (entry.getKey("el_outputid").equals("-")){
            	return;
            }

            DBReportOutputDetails output = null;
            String outputID = entry.getKey("el_outputid");
            if(( output = outputDetails.get( outputID ) ) == null ) {
                output = new DBReportOutputDetails();
                output.start = 0;
                output.end = 0;
                output.bytesOut = 0;
                output.fileName = "-";
                output.outputID = outputID;
                output.destinationID = "-";
                outputDetails.put( output.outputID, output );
            } else if ( output.fileName == null )
            {
                // Reached for an existing output detail that has no file name: it is reset to the
                // same placeholder values, but its recordsOut total is kept.
                output.start = 0;
                output.end = 0;
                output.bytesOut = 0;
                output.fileName = "-";
                output.outputID = outputID;
                output.destinationID = "-";
            }
            output.recordsOut += entry.getCounterValue("el_out");

            logger.finest( "Records out ("+output.recordsOut+") modified for outputID: '"+entry.getKey("el_outputid")+"'" );
        }
        // Entries without a real output ID record no mapping; the key joins both IDs with a comma,
        // so a repeated pair overwrites itself.
        if( !entry.getKey("el_outputid").equals("-") ) {
        	logger.finest( "Audit entry has outputID: '"+entry.getKey("el_outputid")+"' and inputID: '"+entry.getKey("el_inputid")+"'" );
            DBInOutMapping inOut = new DBInOutMapping();
            inOut.inputID = entry.getKey("el_inputid");
            inOut.outputID = entry.getKey("el_outputid");
            inOutMapping.put( inOut.inputID+","+inOut.outputID, inOut );
        }
    }

    @ExcludeObfuscate
    public void handleInputEntry( InputEntry entry ) throws PluginException
    {
        logger.finest( "Handling input entry from inputID: '"+entry.getValue("el_inputid")+"'" );
        DBReportInputDetails input = null;
        // Reuses a detail created earlier, such as a placeholder from handleAuditEntry, so its
        // recordsIn count is kept.
        if(( input = inputDetails.get( entry.getValue("el_inputid") ) ) == null ) {
            input = new DBReportInputDetails();
        }
        input.inputID = entry.getValue("el_inputid");

        // A zero local collection start means the times are not set, so times, bytes, file name
        // and source are copied only when it is nonzero; the stored start and end come from the
        // system times, not the local ones.
        if( entry.getCollectionStart().getLocalTime().getTime() != 0 )
        {
            input.timesSet = true;
            input.start = entry.getCollectionStart().getSystemTime().getTime();
            input.end = entry.getCollectionEnd().getSystemTime().getTime();
            input.bytesIn = entry.getBytesIn();
            input.fileName = entry.getValue("el_filename");
            input.sourceID = entry.getValue("el_sourceid");
        }

        try {
            logger.finest( "StreamID for inputEntry: '"+entry.getValue("el_streamid")+"'" );
            // A missing or non-numeric stream ID throws NumberFormatException, which is logged and
            // leaves the previous streamID in place.
            long streamID = Long.parseLong(entry.getValue("el_streamid"));
            input.streamID = streamID;
        }catch( NumberFormatException e ) {
        	logger.log(Level.FINE,"Unable to get streamID",e);
        }

        Collection<DiscardEntry> discardedCollection = entry.getDiscardEntries();
        // Discards are appended to any list already on the detail, so several input entries for
        // one input ID add up their discard rows.
        List<DBReportDiscarded> discardedList = input.discarded;
        if( input.discarded == null )
        {
            discardedList = new ArrayList<DBReportDiscarded>();
            input.discarded = discardedList;
        }

        Iterator<DiscardEntry> iter = discardedCollection.iterator();
        while( iter.hasNext() )
        {
            logger.finest("Adding discard entry from inputID: '"+entry.getValue("el_inputid")+"'");
            DiscardEntry discardEntry = iter.next();
            DBReportDiscarded discarded = new DBReportDiscarded();
            discarded.discardReason = discardEntry.getReason();
            discarded.bytesDiscarded = discardEntry.getBytes();
            discardedList.add( discarded);
        }

        // A null source or file name becomes "-", whether the times were skipped or the entry
        // carried no such value.
        if( input.sourceID == null )
        {
            input.sourceID = "-";
        }
        if( input.fileName== null )
        {
            input.fileName = "-";
        }

        // Stored under the entry's input ID, replacing any placeholder for it.
        inputDetails.put( input.inputID, input );
    }

    @ExcludeObfuscate
    public void handleOutputEntry( OutputEntry entry ) throws PluginException
    {
    	logger.finest( "Handling output entry from outputID: '"+entry.getValue("el_outputid")+"'" );
        logger.finest( "Filename: '"+entry.getValue("el_filename")+"'" );
        logger.finest( "Distribution start: '"+entry.getDistributionStart().getLocalTime().getTime()+"'" );
        DBReportOutputDetails output = null;
        // Same merge as for inputs: an existing detail keeps the recordsOut count built up from
        // audit entries.
        if(( output = outputDetails.get( entry.getValue("el_outputid") ) ) == null ) {
            output = new DBReportOutputDetails();
        }
        output.outputID = entry.getValue("el_outputid");

        // Only a nonzero local distribution start counts as set; start and end are then taken from
        // the system times.
        if( entry.getDistributionStart().getLocalTime().getTime() != 0 )
{
            output.timesSet = true;
            output.start = entry.getDistributionStart().getSystemTime().getTime();
            output.end = entry.getDistributionEnd().getSystemTime().getTime();
            output.bytesOut = entry.getBytesOut();
            output.fileName = entry.getValue("el_filename");
            output.outputID = entry.getValue("el_outputid");
            output.destinationID = entry.getValue("el_destinationid");
        }

        try {
        	logger.finest( "StreamID for outputEntry: '"+entry.getValue("el_streamid")+"'" );
            // As for inputs, a stream ID that does not parse keeps the previous value.
            long streamID = Long.parseLong(entry.getValue("el_streamid"));
            output.streamID = streamID;
        }catch( NumberFormatException e ) {
        	logger.log(Level.FINE,"Unable to get streamID",e);
        }

        if( output.destinationID == null )
        {
            output.destinationID = "-";
        }
        if( output.fileName == null )
        {
            output.fileName = "-";
        }

        outputDetails.put( output.outputID, output );
    }


    /**
     * The audit time is not used by this plugin.
     */
    @ExcludeObfuscate
    public void setAuditTime( AuditTime time )
    {

    }

    @ExcludeObfuscate
    public void preCommit() throws PluginException
    {
        // Flushing empties the aggregator, so the counters are taken out of it before the save is
        // attempted.
        Map<String,AuditEntry> entries = auditEntryAggregator.flush();
        List<DBReportCounters> auditCounters = new ArrayList<DBReportCounters>();
        for( Map.Entry<String, AuditEntry> entry : entries.entrySet()) {

            String key = entry.getKey();
            AuditEntry value = entry.getValue();
            // the audit slot time is the last comma separated part of the aggregation key
            String slotString = key.substring(key.lastIndexOf(",")+1);
            Date auditSlotDate = null;
            try{
                // A key ending in ",900000" gives a slot 900000 ms after the epoch; a non-numeric
                // tail is logged and the entry is skipped, so it is never saved.
                long slotTime = Long.parseLong(slotString);
                auditSlotDate = new Date( slotTime );
            }catch( NumberFormatException e ) {
            	logger.warning("Ignoring audit entry. Invalid key: '"+key+"' and slot: '"+slotString+"'");
                continue;
            }
            DBReportCounters audit = new DBReportCounters();
            audit.nodeID = value.getNodeID();
            audit.outRejectedStore = value.getKey("el_outrejstore");
            audit.auditSlot = auditSlotDate;
            // Counters are read by name from the aggregated entry and copied one by one into the
            // row.
            audit.in = value.getCounter("el_in").getValue();
            audit.out = value.getCounter("el_out").getValue();
            audit.filtered = value.getCounter( "el_filtered").getValue();
            audit.rejected = value.getCounter( "el_rejected").getValue();
            audit.reprocessedIn = value.getCounter( "el_reprocessed").getValue();
            audit.created = value.getCounter( "el_created").getValue();
            audit.duplicated = value.getCounter( "el_duplicated").getValue();
            audit.stored = value.getCounter( "el_stored").getValue();
            audit.retrieved = value.getCounter( "el_retrieved").getValue();
            audit.reduced = value.getCounter( "el_reduced").getValue();

            try {
                // A stream ID that does not parse leaves the row's default streamID, and the row
                // is still saved.
                long streamID = Long.parseLong(value.getKey("el_streamid"));
                audit.streamID = streamID;
            } catch( NumberFormatException e )
            {
            	logger.log(Level.FINE,"Unable to get streamID",e);
            }
           auditCounters.add(audit);
        }

        // A new loader is built on every commit with the current connection, partition flag and
        // striped lock.
        DBAuditReportLoader counter = new DBAuditReportLoader(conn, usePartitionedDBTables, stripedLock);
        try {
        	logger.finest( "Saving auditCounters ("+auditCounters.size()+") inputDetails ("+inputDetails.size()+") outputDetails ("+outputDetails.size()+") inOutMapping ("+inOutMapping.size()+")" );
            // If saving throws, the PluginException propagates before the maps are reset, so the
            // details and mappings stay held while the flushed counters are already gone from the
            // aggregator.
            counter.saveData( auditCounters, inputDetails, outputDetails, inOutMapping );
        }catch( DBException e ) {
            throw new PluginException("Counter data could not be saved", e);
        }

        auditCounters = new ArrayList<DBReportCounters>();
        // Fresh maps start the next transaction's collection, reached only after a successful
        // save.
        inputDetails = new HashMap<String, DBReportInputDetails>();
        outputDetails = new HashMap<String, DBReportOutputDetails>();
        inOutMapping = new HashMap<String, DBInOutMapping>();
    }

    /**
     * Nothing is done after commit; preCommit has already saved and cleared the data.
     */
    @ExcludeObfuscate
    public void postCommit() throws PluginException
    {

    }

    /**
     * Schedule entries are ignored by this plugin.
     */
    @ExcludeObfuscate
    public void handleScheduleEntry(ScheduleEntry entry) throws PluginException {

    }

    @Override
    public void setStripedLock(Striped<Lock> stripedLock) {
        this.stripedLock = stripedLock;
    }

}
