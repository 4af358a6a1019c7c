/*
 * Runs one scheduled correction for a single stream, node, storage and rule each time cron4j fires
 * it. execute first checks that the host stored for the node matches this manager's host, then
 * resolves the one matching correction rule, and skips the run if an execution for that rule is
 * still not started or processing. It then saves a correction execution record, plus a
 * scheduled-execution record when that DAO is set. Next it sends a "correct" request through an
 * ORI client, covering hourly slots that end one hour before the run start. A failure after the
 * record exists removes those records again through doExecutionRollback.
 */
package com.veldetia.eventlink.core.nodemanager.scheduler;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.ScheduledCorrectionExecutionsDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClient;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientFactory;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVO;

import it.sauronsoftware.cron4j.SchedulingPattern;
import it.sauronsoftware.cron4j.Task;
import it.sauronsoftware.cron4j.TaskExecutionContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance is bound to one key, node, stream, storage and rule through its fields, and cron4j
 * calls execute on every match of its scheduling pattern.
 */
public class SchedulerTask extends Task {

	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Sink for progress and error trace lines; only the longer constructor sets it, and execute
	 * writes to it on every trigger.
	 */
	private TraceLog traceLog;
	private EventLoader eventLoader;
	/**
	 * Host name of the node manager running this task; execute compares it with the host stored
	 * for the node so that only that manager performs the correction.
	 */
	private String    host;
	/**
	 * Number of whole days the window start lies before its end slot; 0 gives a window of a single
	 * hour slot, where start equals end.
	 */
	private int       noOfCorrectionDayBefore;
	/**
	 * Set through setDiagLvl and sent as the diagLvl parameter of each correction request.
	 */
	private int       diagLvl;
	private StreamDao             streamDao;
	private NodeDao               nodeDao;
	private CorrectionRuleDao     correctionRulesDao;
	private CorrectionExecutionsDao correctionExecutionsDao;
	private ScheduledCorrectionExecutionsDao  scheduledCorrectionExecutionsDao;
	
	
	private String               key                            = "";
	/**
	 * Stays -1 until set; used with streamID to look up the node log, the rule and pending
	 * executions.
	 */
	private long                 nodeID                         = -1;
	private long                 streamID                       = -1;
	private Date                 modificationTime               = null;
	private String               storageName                    = "";
	private String               ruleName                       = "";
	/**
	 * Compared as a string in the rule lookup, with "-1" as its default.
	 */
	private String               ruleVersion                    = "-1";
	/**
	 * Handed to the scheduled-executions DAO together with each new execution record.
	 */
	private SchedulingPattern    schedulingPattern              = null;
	private ORIClientFactory     oriClientFactory               = null;
	/**
	 * Formats to the hour; the digits 0000 are literals in the pattern, so minutes and seconds
	 * always come out as zero, e.g. 14:25:37 becomes yyyyMMdd140000.
	 */
	private SimpleDateFormat     slotTimeDateFormat             = new SimpleDateFormat("yyyyMMddHH0000");
	/**
	 * Full-precision form used to parse and reformat slot strings in convertUTCToLocalSlot; it
	 * reads the 0000 tail as minute 00, second 00.
	 */
	private SimpleDateFormat     utcSlotTimeDateFormat          = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * 3,600,000 ms, and DAY_IN_MS is 86,400,000 ms; both are long so the day multiplication in
	 * getStartSlotTime stays in long arithmetic.
	 */
	private static final long    HOUR_IN_MS                     = 60l*60l*1000l;
	private static final long    DAY_IN_MS                      = 24l*HOUR_IN_MS;
	
	
	/**
	 * Sets only the host, the day count and the collaborators; the task identity fields keep their
	 * defaults, such as -1 IDs and rule version "-1".
	 */
	public SchedulerTask(String host, 
			             int noOfCorrectionDayBefore, 
			             StreamDao streamDao, 
			             NodeDao nodeDao, 
			             CorrectionRuleDao correctionRulesDao, 
			             CorrectionExecutionsDao correctionExecutionsDao, 
			             ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao, 
			             ORIClientFactory oriClientFactory)
	{
		this.host                       = host;
		this.noOfCorrectionDayBefore    = noOfCorrectionDayBefore;
		setStreamDao(streamDao);
		setNodeDao(nodeDao);
		setCorrectionRulesDao(correctionRulesDao);
		setCorrectionExecutionsDao(correctionExecutionsDao);
		setScheduledCorrectionExecutionsDao(scheduledCorrectionExecutionsDao);
		setOriClientFactory(oriClientFactory);
	}

	/**
	 * Chains to the shorter constructor for the collaborators, then fills in the task identity and
	 * parses the pattern string into a cron4j SchedulingPattern.
	 */
	public SchedulerTask(TraceLog traceLog,
			             EventLoader eventLoader,
			             String host,
			             int noOfCorrectionDayBefore,
			             int  diagLvl,
			             StreamDao streamDao,
			             NodeDao nodeDao,
			             CorrectionRuleDao correctionRuleDao,
			             CorrectionExecutionsDao correctionExecutionsDao,
			             ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao, 
			             ORIClientFactory oriClientFactory,
			             String key, 
			             long nodeID, 
			             long streamID, 
			             Date modificationTime, 
			             String ruleName, 
			             String ruleVersion, 
			             String storageName, 
			             String schedulingPattern)
	{
		this(host, 
				noOfCorrectionDayBefore, 
				streamDao, 
				nodeDao, 
				correctionRuleDao, 
				correctionExecutionsDao, 
				scheduledCorrectionExecutionsDao, 
				oriClientFactory);
		this.traceLog                   = traceLog;
		this.eventLoader                = eventLoader;
		setKey(key);
		setNodeID(nodeID);
		setStreamID(streamID);
		setModificationTime(modificationTime);
		setRuleName(ruleName);
		setRuleVersion(ruleVersion);
		setStorageName(storageName);
		setSchedulingPattern(new SchedulingPattern(schedulingPattern));
	}
	
	/**
	 * The host, rule and pending checks all run before anything is saved, so an early return from
	 * them leaves no execution record behind.
	 */
	@Override
	public void execute(TaskExecutionContext taskCtxt) throws RuntimeException 
	{
		traceLog.log("RCT Schduled Task triggered.", streamID, nodeID, "L");
		logger.fine("Task Triggered! Key:"+key+"\n\tnodeID:"+nodeID+"\n\tstreamID:"+streamID+"\n\tmodificationTime:"+modificationTime.toString()+
				"\n\truleName:"+ruleName+"\n\truleVersion:"+ruleVersion+"\n\tstorageName:"+storageName);
		
		// The slot window is taken from the executor's start time rather than the clock, so slow
		// DAO steps before the request do not move the window.
		long              currentExecuteTime    = taskCtxt.getTaskExecutor().getStartTime();
		Long              executionId           = null;
		String            rctScheduleNodeHost   = null;
		try
		{
			// A DaoException here is swallowed; the host stays null and the run is treated as
			// belonging to another manager.
			rctScheduleNodeHost = getHostName();
			logger.fine("Scheduled Host name is ["+rctScheduleNodeHost+"], Current Host Name is ["+host+"]");
		}
		catch (DaoException e) {}
		
		boolean           executed              = false;
		// A null or empty host and any mismatch fall to the else branch, which only logs at finest
		// level.
		if ((rctScheduleNodeHost!=null)&&(rctScheduleNodeHost.length()>0)&&(host.equals(rctScheduleNodeHost)))
		{
			executed = true;
			Long correctionRuleID = null;
			try 
			{
				// Throws when zero or several rules match, so an ambiguous rule stops the run
				// before any record is written.
				correctionRuleID = getCorrectionRuleID();
			} 
			catch (DaoException e) 
			{
				logger.severe("execute(): Error occured when retrieving correction rule ID using streamID["+streamID+"], nodeID["+nodeID+"], ruleName["+ruleName+"], ruleVersion["+ruleVersion+"]. ErrorMessage["+e.getMessage()+"]");
				return;
			}
			
			try
			{
				// Prevents overlapping runs: an earlier execution of this rule for the same
				// stream, node, storage, scheduler user and host that is still NOTSTARTED or
				// PROCESSING makes this trigger return without doing anything.
				if (hasOtherPendingRecord(correctionRuleID))
				{
					logger.severe("RCTSchedule_execute(): There is other pending record. Skipping current process.");
					return;
				}
			}
			catch (DaoException e)
			{
				logger.severe("RCTSchedule_execute(): Error occured when checking PROCESSING state record. ErrorMessage["+e.getMessage()+"]");
				return;
			}
			
			try
			{
				logger.fine("Gathering required information before create new Correction Executions record... ");

				// Stream and node names are looked up here; a failure in either lookup reaches the
				// DaoException handler while executionId is still null, so nothing is rolled back.
				CorrectionExecutionsVO vo = new CorrectionExecutionsVO(new Date(), 
							                                           correctionRuleID, 
							                                           streamID, 
							                                           getStreamName(),
							                                           nodeID,
							                                           getNodeName(),
							                                           storageName,
							                                           "RctScheduler_User",
							                                           rctScheduleNodeHost);

				logger.fine("CorrectionExecution data: \n"+vo.toString());
				// Inserts the record; executionId becomes the key used by the scheduled-record
				// write, the ORI request and any rollback.
				executionId = correctionExecutionsDao.saveAndReturnId(vo);
				// Rereads the saved record so that the rule ID passed on comes from what was
				// stored.
				CorrectionExecutionsVO correctionExecutionsVO = correctionExecutionsDao.getCorrectionExecution(executionId);
				if(correctionExecutionsVO != null){
					CorrectionRule correctionRule = correctionRulesDao.getRuleById(correctionExecutionsVO.getCorrectionRuleId());
					if (scheduledCorrectionExecutionsDao != null)
					{
						try
						{
							// A failure writing the scheduled record is only logged, and the
							// correction still goes ahead.
							scheduledCorrectionExecutionsDao.saveAndUpdateExecution(correctionExecutionsVO, correctionRule, schedulingPattern);
						}
						catch (DaoException e)
						{
							logger.severe("execute(): Error occured when creating new record in ER_SCHEDULED_CORRECTION_EXES table. ErrorMessage["+e.getMessage()+"]");
						}
					}
				}
				logger.fine("CorrectionExecution record successfully created! ExecutionID["+executionId+"]");
				traceLog.log("RCT Correction Execution record created. ExecutionID["+executionId+"]", streamID, nodeID, "L");
				// performScheduleCorrection handles its own ORI failures, including rollback, so
				// they never reach the catch below.
				if (executionId!=null)
				{
					performScheduleCorrection(executionId, currentExecuteTime);
				}
				else
				{
					if (executed)
					{
						logger.severe("ExecutionID failed to generate. Skipping correction...");
					}
				}
			} 
			catch (DaoException e)
			{
				logger.severe("execute(): Error occured when creating new record in ER_CORRECTION_EXECUTIONS table. ErrorMessage["+e.getMessage()+"]");
				// Records are removed only if the insert succeeded; e.g. if getRuleById fails
				// after saveAndReturnId, the new execution record and any scheduled record are
				// deleted.
				if (executionId!=null)
				{
					try
					{
						doExecutionRollback(executionId);
					}
					catch (DaoException e1)
					{
						logger.severe("Error when performing rollback action for Correction Executions record. ExecutionID["+executionId+"]. ErrorMessage["+e1.getMessage()+"]");
					}
				}
				return;
			}
		}
		else
		{
			logger.finest("execute(): Host["+rctScheduleNodeHost+"] not belongs to current node manager. Skipping.");
		}
	}

	/**
	 * Looks up rules by stream, node, name, version and storage, and needs exactly one match;
	 * null, empty or multiple results raise a DaoException carrying an empty ELMessage.
	 */
	private long getCorrectionRuleID() throws DaoException
	{
	
		List<CorrectionRule> ruleList = correctionRulesDao.getRule(streamID, nodeID, ruleName, ruleVersion, storageName);
		if ((ruleList==null)||(ruleList.size()==0)||(ruleList.size()>1))
		{
			logger.severe("ruleList size["+(ruleList==null ? "null" : String.valueOf(ruleList.size()))+"] not allowed.");
			throw new DaoException(new ELMessage());
		}
		else
		{
			return (ruleList.get(0).getCorrectionRuleId());
		}
	}
	/**
	 * Returns the name stored for streamID; it is used only to fill the execution record.
	 */
	private String getStreamName() throws DaoException
	{
		StreamVO s = streamDao.getStream(streamID);
		return s.getName();
	}
	private String getNodeName() throws DaoException
	{
		NodeLogVO nl = nodeDao.getNodeLog(nodeID);
		return nl.getName();
	}
	/**
	 * Reads the host stored in the node log for nodeID; execute compares it with host.
	 */
	private String getHostName() throws DaoException
	{
		NodeLogVO nl = nodeDao.getNodeLog(nodeID);
		return nl.getHost();
	}
	
	/**
	 * Passes both NOTSTARTED and PROCESSING to the DAO, so either state counts as pending.
	 */
	private boolean hasOtherPendingRecord(long correctionRuleID) throws DaoException
	{
		return correctionExecutionsDao.hasExistingRecordWithState(streamID, 
				                                                  nodeID, 
				                                                  storageName, 
				                                                  correctionRuleID, 
				                                                  new String[]{CorrectionAction.STATE_NOTSTARTED,
				                                                               CorrectionAction.STATE_PROCESSING},
				                                                  "RctScheduler_User",
				                                                  host);
	}
	
	
	
	private int getNoOfDayBefore()
	{
		logger.finest("getNoOfDayBefore(): Number of Day Before is ["+noOfCorrectionDayBefore+"]");
		return noOfCorrectionDayBefore;
	}
	/**
	 * Example: a run started at 14:25 with noOfCorrectionDayBefore 2 subtracts one hour and two
	 * days, giving 13:00 two days earlier as yyyyMMdd130000 before the zone shift.
	 */
	private String getStartSlotTime(long currentExecuteTime)
	{
		int    noOfDayBefore     = getNoOfDayBefore();
		// The day count is widened to long before the multiplication, so large day counts do not
		// overflow int.
		String startSlotTime     = slotTimeDateFormat.format(new Date(currentExecuteTime - HOUR_IN_MS - ((long)noOfDayBefore)*DAY_IN_MS));
		String convertedSlotTime = convertUTCToLocalSlot(startSlotTime);
		logger.finest("getStartSlotTime(): StartSlotTime is ["+convertedSlotTime+"]");
		return convertedSlotTime;
	}
	/**
	 * Same as the start slot but without the day offset: a run started at 14:25 ends at the 13:00
	 * slot, so the last complete hour is the final slot.
	 */
	private String getEndSlotTime(long currentExecuteTime)
	{
		// The value passed to format here is a long; DateFormat.format(Object) accepts a Number as
		// milliseconds.
		String endSlotTime       = slotTimeDateFormat.format(currentExecuteTime - HOUR_IN_MS);
		String convertedSlotTime = convertUTCToLocalSlot(endSlotTime);
		logger.finest("getEndSlotTime(): EndSlotTime is ["+convertedSlotTime+"]");
		return convertedSlotTime;
	}
	
	/**
	 * Parses the slot in the default time zone, reads the zone plus daylight offset for that
	 * instant, and shifts the time back by that offset rounded to whole hours; on a ParseException
	 * it returns the input unchanged.
	 */
	private String convertUTCToLocalSlot(String utcSlotTime)
	{
		try
		{
			GregorianCalendar localTime  = new GregorianCalendar();
			localTime.setTime(utcSlotTimeDateFormat.parse(utcSlotTime));
			// The combined offset in minutes, e.g. 330 for a zone 5 hours 30 minutes ahead of UTC.
			int timeZone = (localTime.get(Calendar.ZONE_OFFSET) + localTime.get(Calendar.DST_OFFSET))/60000;
			// Round the zone offset away from zero to whole hours.
			int diffHour= 0;
		    // E.g. 330 minutes gives ceil(5.5) = 6, and -300 gives floor(-5.0) = -5.
		    if(timeZone < 0)
		    	diffHour = (int) Math.floor(timeZone/60.0);
		    else
		    	diffHour = (int) Math.ceil(timeZone/60.0);
		    // Negating makes the shift run against the offset: 6 becomes -6, so 130000 turns into
		    // 070000, while -5 becomes +5, so 130000 turns into 180000.
		    diffHour *= (-1);
			// Calendar.add carries into the day, month and year, so a shift past midnight also
			// changes the date part of the slot.
			localTime.add(Calendar.HOUR, diffHour);
			utcSlotTime = utcSlotTimeDateFormat.format(localTime.getTime());
		}
		catch(ParseException e)
		{
			logger.warning("Unable to adjust UTC time to local time, using UTC time: ["+utcSlotTime+"]"+e.toString());
		}
		return utcSlotTime;
	}

	/**
	 * Builds a "correct" request holding the stream, node, storage, execution ID, diagnostic level
	 * and slot window, and sends it through a newly created ORI client.
	 */
	private void performScheduleCorrection(Long executionId, long currentExecuteTime)
	{
		logger.fine("Performing RCT Schedule Correction...");
		ORIClient client = oriClientFactory.createORIClient();
		Map<String,String>  parameters  = new HashMap<String,String>();
		parameters.put("streamid", String.valueOf(streamID));
		parameters.put("nodeid", String.valueOf(nodeID));
		parameters.put("storagename",storageName);
		parameters.put("executionid",String.valueOf(executionId));
		parameters.put("diagLvl",String.valueOf(diagLvl));
		// Both slots come from the same currentExecuteTime, so the window always ends exactly
		// noOfCorrectionDayBefore days after it starts.
		parameters.put("startslot",getStartSlotTime(currentExecuteTime));
		parameters.put("endslot",getEndSlotTime(currentExecuteTime));
		logger.fine("Sending correction request to ORI Server with data : "+parameters.toString());
		try {
			client.sendRequest("correct",parameters);
			logger.fine("end of ORI Request for correction.");
			traceLog.log("RCT Scheduler Correction request sent. parameters["+parameters.toString()+"] ", "L");
		} catch (ORIClientException e) {
			// Client and server failures are handled alike: an error event, a severe log entry, an
			// error trace line and a rollback of the execution records.
			eventLoader.addEvent(e.getMsg(), 'E', new Date(), streamID, nodeID);
			logger.log(Level.SEVERE,
						"Error occurred while executing ORI task. Data : StreamID["+streamID+"], nodeID["+nodeID+"], storageName["+storageName+"], executionID["+executionId+"], startSlot["+parameters.get("startslot")+"], endSlot["+parameters.get("endslot")+"]",
						e);
			traceLog.log("RCT Scheduler : ORI Client error. parameters["+parameters.toString()+"] ", "E");
			try
			{
				doExecutionRollback(executionId);
			}
			catch (DaoException e1)
			{
				logger.severe("Error when performing rollback action for Correction Executions record. ExecutionID["+executionId+"]. ErrorMessage["+e1.getMessage()+"]");
			}
		} catch (ORIException e) {
			eventLoader.addEvent(e.getMsg(), 'E', new Date(), streamID, nodeID);
			logger.log(Level.SEVERE,
						"Error occurred while sending request to ORI server. Data : StreamID["+streamID+"], nodeID["+nodeID+"], storageName["+storageName+"], executionID["+executionId+"], startSlot["+parameters.get("startslot")+"], endSlot["+parameters.get("endslot")+"]",
						e);
			traceLog.log("RCT Scheduler : ORI Server error. parameters["+parameters.toString()+"] ", "E");
			try
			{
				doExecutionRollback(executionId);
			}
			catch (DaoException e1) 
			{
				logger.severe("Error when performing rollback action for Correction Executions record. ExecutionID["+executionId+"]. ErrorMessage["+e1.getMessage()+"]");
			}
		}
	}
	
	/**
	 * Deletes the scheduled-execution record first, logging and ignoring any failure there, then
	 * deletes the execution record itself; only a failure of that second delete reaches the
	 * caller.
	 */
	private void doExecutionRollback(Long executionId) throws DaoException
	{
		logger.fine("Removing Execution Record. ExecutionID["+executionId+"]");
		if (scheduledCorrectionExecutionsDao != null)
		{
			try
			{
				scheduledCorrectionExecutionsDao.deleteExecution(executionId);
			}
			catch (DaoException e)
			{
				logger.severe("doExecutionRollback(): Error occured when deleting record in ER_SCHEDULED_CORRECTION_EXES table. ErrorMessage["+e.getMessage()+"]");
			}
		}
		correctionExecutionsDao.delete(executionId);
		logger.finest("Execution Record( ExecutionID["+executionId+"]) removed.");
		traceLog.log("RCT Correction Execution record rollback. ExecutionID["+executionId+"]", streamID, nodeID, "L");
	}
	
	//--- Getter and Setter
	public String getKey() 
	{
		// Logs every read of the key at fine level.
		logger.fine("getKey(): "+key);
		return key;
	}
	@ExcludeObfuscate
	public void setKey(String key) 
	{
		// Logs the new key at fine level before storing it.
		logger.fine("key(): "+key);
		this.key = key;
	}
	public long getNodeID()
	{
		return nodeID;
	}
	@ExcludeObfuscate
	public void setNodeID(long nodeID)
	{
		this.nodeID = nodeID;
	}
	public long getStreamID()
	{
		return streamID;
	}
	@ExcludeObfuscate
	public void setStreamID(long streamID)
	{
		this.streamID = streamID;
	}
	public Date getModificationTime()
	{
		return modificationTime;
	}
	@ExcludeObfuscate
	public void setModificationTime(Date modificationTime)
	{
		this.modificationTime = modificationTime;
	}
	public String getStorageName()
	{
		return storageName;
	}
	@ExcludeObfuscate
	public void setStorageName(String storageName)
	{
		this.storageName = storageName;
	}
	public String getRuleName()
	{
		return ruleName;
	}
	@ExcludeObfuscate
	public void setRuleName(String ruleName) 
	{
		this.ruleName = ruleName;
	}
	public String getRuleVersion()
	{
		return ruleVersion;
	}
	@ExcludeObfuscate
	public void setRuleVersion(String ruleVersion)
	{
		this.ruleVersion = ruleVersion;
	}
	public SchedulingPattern getSchedulingPattern()
	{
		return schedulingPattern;
	}
	@ExcludeObfuscate
	public void setSchedulingPattern(SchedulingPattern schedulingPattern)
	{
		// Replaces the pattern that the next new execution record is saved with.
		this.schedulingPattern = schedulingPattern;
	}
	public StreamDao getStreamDao()
	{
		return streamDao;
	}
	@ExcludeObfuscate
	public void setStreamDao(StreamDao streamDao)
	{
		this.streamDao = streamDao;
	}
	public NodeDao getNodeDao()
	{
		return nodeDao;
	}
	@ExcludeObfuscate
	public void setNodeDao(NodeDao nodeDao)
	{
		this.nodeDao = nodeDao;
	}
	public CorrectionRuleDao getCorrectionRulesDao()
	{
		return correctionRulesDao;
	}
	@ExcludeObfuscate
	public void setCorrectionRulesDao(CorrectionRuleDao correctionRulesDao) {
		this.correctionRulesDao = correctionRulesDao;
	}
	
	public CorrectionExecutionsDao getCorrectionExecutionsDao() 
	{
		return correctionExecutionsDao;
	}
	@ExcludeObfuscate
	public void setCorrectionExecutionsDao(CorrectionExecutionsDao correctionExecutionsDao) {
		this.correctionExecutionsDao = correctionExecutionsDao;
	}

	public ScheduledCorrectionExecutionsDao getScheduledCorrectionExecutionsDao() {
		return scheduledCorrectionExecutionsDao;
	}
	@ExcludeObfuscate
	public void setScheduledCorrectionExecutionsDao(
			ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao) {
		this.scheduledCorrectionExecutionsDao = scheduledCorrectionExecutionsDao;
	}
	
	@ExcludeObfuscate
	public void setOriClientFactory(ORIClientFactory oriClientFactory) {
		this.oriClientFactory = oriClientFactory;
	}
	
	@ExcludeObfuscate
	public void setDiagLvl(int diagLvl) {
		// Its value goes into each ORI correction request as the diagLvl parameter.
		this.diagLvl = diagLvl;
	}
}
