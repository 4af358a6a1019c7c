/*
 * A cron4j task that, when fired, runs one scheduled record correction for a fixed stream, node,
 * storage and rule. The task only proceeds if the host recorded for its node equals the host this
 * process was built with. It then finds exactly one matching correction rule and skips the run if
 * a NOTSTARTED or PROCESSING execution from the scheduler already exists. It saves a new
 * correction execution record, plus a scheduled execution record, and sends a "correct" request to
 * the ORI server for an hourly slot window. If saving or the request fails, it deletes the records
 * it created.
 */
package com.veldetia.eventlink.recordcorrection.scheduler;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClient;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientFactory;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVO;
import com.veldetia.eventlink.recordcorrection.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.dao.ScheduledCorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;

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

public class SchedulerTask extends Task 
{	
	/**
	 * Each task instance holds its own logger, formats and configuration; execute reads these
	 * fields and changes none of them.
	 */
	private Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Used at the start of execute and on every rollback; only the second constructor sets it, so
	 * execute needs a task built that way.
	 */
	private TraceLog traceLog;
	private EventLoader eventLoader;
	/**
	 * Host name of this process; compared in execute with the host stored in the node log for
	 * nodeID, and used to filter pending records.
	 */
	private String host; 
	/**
	 * How many whole days before the trigger hour the correction window starts; zero gives a
	 * window that starts and ends on the same slot.
	 */
	private int noOfCorrectionDayBefore;
	private int diagLvl;
	
	private StreamDao streamDao;
	private NodeDao nodeDao;
	private CorrectionRuleDao correctionRulesDao;
	private CorrectionExecutionsDao correctionExecutionsDao;
	private ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao;
	
	private String key = "";
	private long nodeID = -1;
	private long streamID = -1;
	/**
	 * Must be non-null before execute runs, because execute calls its toString while building a
	 * log message.
	 */
	private Date modificationTime = null;
	
	private String storageName = "";
	private String ruleName = "";
	private String ruleVersion = "-1";
	
	private SchedulingPattern schedulingPattern = null;
	
	private ORIClientFactory oriClientFactory = null;
	
	/**
	 * Digits are not pattern letters, so the trailing 0000 is copied literally; minutes and
	 * seconds always print as zero, truncating to the hour in the default time zone.
	 */
	private SimpleDateFormat slotTimeDateFormat = new SimpleDateFormat("yyyyMMddHH0000");
	/**
	 * Full-precision pattern used to parse and reformat slot strings in convertUTCToLocalSlot; it
	 * reads the literal zeros back as minute 0 and second 0.
	 */
	private SimpleDateFormat utcSlotTimeDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private static final long HOUR_IN_MS = 60*60*1000;
	private static final long DAY_IN_MS = HOUR_IN_MS*24;

	/**
	 * Sets only host, day count, DAOs and the ORI factory; traceLog, eventLoader, rule and stream
	 * identity keep their defaults.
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
		this.host = host;
		
		this.noOfCorrectionDayBefore = noOfCorrectionDayBefore;
		
		setStreamDao(streamDao);
		setNodeDao(nodeDao);
		setCorrectionRulesDao(correctionRulesDao);
		setCorrectionExecutionsDao(correctionExecutionsDao);
		setScheduledCorrectionExecutionsDao(scheduledCorrectionExecutionsDao);
		setOriClientFactory(oriClientFactory);
	}
	
	public SchedulerTask(	TraceLog traceLog,
							EventLoader eventLoader,
							String host,
							int noOfCorrectionDayBefore,
							int diagLvl,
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
		// Delegates the shared DAO and host setup, then adds the per-task identity that execute
		// and its helpers read.
		this(	host,
				noOfCorrectionDayBefore,
				streamDao,
				nodeDao,
				correctionRuleDao,
				correctionExecutionsDao,
				scheduledCorrectionExecutionsDao,
				oriClientFactory);
		
		this.traceLog = traceLog;
		this.eventLoader = eventLoader;
		
		setDiagLvl(diagLvl);		
		setKey(key);
		setNodeID(nodeID);
		setStreamID(streamID);
		setModificationTime(modificationTime);
		setRuleName(ruleName);
		setRuleVersion(ruleVersion);
		setStorageName(storageName);
		// The cron expression is parsed here, so a malformed pattern fails when the task is built,
		// not when it fires.
		setSchedulingPattern(new SchedulingPattern(schedulingPattern));
	}
	
	/*
	 * (non-Javadoc)
	 * @see it.sauronsoftware.cron4j.Task#execute(it.sauronsoftware.cron4j.TaskExecutionContext)
	 */
	public void execute(TaskExecutionContext taskCtxt) throws RuntimeException
	{
		traceLog.log("RCT Schduled Task triggered.", streamID, nodeID, "L");
		
		logger.fine(	"Task Triggered! Key:" + key +
						"\n\tnodeID:" + nodeID +
						"\n\tstreamID:" + streamID +
						"\n\tmodificationTime:" + modificationTime.toString() +
						"\n\truleName:" + ruleName +
						"\n\truleVersion:" + ruleVersion +
						"\n\tstorageName:" + storageName);
		
		// The executor's start time anchors the slot window, so the window depends on when the run
		// began and not on when the request is sent.
		long currentExecuteTime = taskCtxt.getTaskExecutor().getStartTime();
		
		Long executionId = null;
		
		String rctScheduleNodeHost = null;
		
		// A DAO failure while reading the host is swallowed and leaves rctScheduleNodeHost null,
		// which sends control to the skip branch below.
		try
		{
			rctScheduleNodeHost = getHostName();

			logger.fine("Scheduled Host name is [" + rctScheduleNodeHost + "], Current Host Name is [" + host + "]");
		}
		catch (DaoException e)
		{
		}
		
		boolean executed = false;
		// Only the process whose host equals the node's recorded host runs the correction; a null
		// or empty recorded host means no process runs it.
		if((rctScheduleNodeHost != null) &&
			(rctScheduleNodeHost.length() > 0) &&
			(host.equals(rctScheduleNodeHost)))
		{
			executed = true;
			
			//
			// Retrieve Correction Rule ID
			//
			CorrectionRule correctionRule = null;
			try
			{
				// Failure includes finding zero or several matching rules, so an ambiguous rule
				// definition stops the run before any record is written.
				correctionRule = getCorrectionRuleID();
			}
			catch (DaoException e)
			{
				logger.severe("execute(): Error occured when retrieving correction rule ID using " + 
						"streamID[" + streamID + "], nodeID[" + nodeID + "], ruleName[" + ruleName + "], ruleVersion[" + ruleVersion + "]" +
						". ErrorMessage[" + e.getMessage() + "]");
				
				return;
			}
			
			// 
			// Examine existing correction execution record state
			//   if in "Pending" state, do not process this run.
			//
			try
			{
				// Prevents overlapping corrections for the same stream, node, storage and rule;
				// the run is dropped, not queued.
				if(hasOtherPendingRecord(correctionRule.getCorrectionRuleId().longValue()))
				{
					logger.severe("RCTSchedule_execute(): There is other pending record. Skipping current process.");
					
					return;
				}
			}
			catch (DaoException e)
			{
				logger.severe(	"RCTSchedule_execute(): Error occured when checking PROCESSING state record." +
						" ErrorMessage[" + e.getMessage() + "]");
				
				return;
			}
			
			//
			// Create Correction Execution Record
			//
			try
			{
				logger.fine("Gathering required information before create new Correction Executions record... ");
				
				/*
				 * Process follows : 
				 * #1. 	Collect data to create new CorrectionExecutionsVO
				 * #2. 	Save CorrectionExecutionsVO to database
				 * #3. 	Retrieve the saved VO from database
				 * #4.	Insert scheduled-correction execution record base on #3 (if null pointer, skip this step)
				 * #5.	Perform Schedule Correction 
				 */
				CorrectionExecutionsVO vo = new CorrectionExecutionsVO(	new Date(),
																		correctionRule.getCorrectionRuleId(),
																		correctionRule.getName(),
																		Integer.valueOf(correctionRule.getVersion()),
																		streamID,
																		getStreamName(),
																		nodeID,
																		getNodeName(),
																		storageName, 
																		"RctScheduler_User",
																		rctScheduleNodeHost);

				logger.fine("CorrectionExecution data: \n" + vo.toString());
				
				// From here on executionId is non-null, so any later DaoException in this block
				// causes the saved record to be deleted again.
				executionId = correctionExecutionsDao.saveAndReturnId(vo);
				
				// The record is read back so the scheduled execution record is built from the
				// stored values rather than from the unsaved VO.
				CorrectionExecutionsVO correctionExecutionsVO = correctionExecutionsDao.getCorrectionExecution(executionId);
				
				if (correctionExecutionsVO != null && scheduledCorrectionExecutionsDao != null) 
				{
					try
					{
						// A failure here is only logged; the correction still goes ahead without
						// the scheduled execution record.
						scheduledCorrectionExecutionsDao.saveAndUpdateExecution(correctionExecutionsVO, correctionRule, schedulingPattern);
					}
					catch (DaoException e1)
					{
						logger.log(Level.SEVERE,"execute(): Error occured when creating new record in ER_SCHEDULED_CORRECTION_EXES table", e1);
					}
				}
				
				logger.fine("CorrectionExecution record successfully created! ExecutionID[" + executionId + "]");
				
				traceLog.log("RCT Correction Execution record created. ExecutionID[" + executionId + "]", streamID, nodeID, "L");
			}
			catch (DaoException e)
			{
				logger.log(Level.SEVERE,"execute(): Error occured when creating new record in ER_CORRECTION_EXECUTIONS table", e);
				
				if (executionId != null)
				{
					try
					{
						doExecutionRollback(executionId);
					}
					catch (DaoException e1)
					{
						logger.severe("Error when performing rollback action for Correction Executions record. " +
								"ExecutionID[" + executionId + "]. " +
								"ErrorMessage[" + e1.getMessage() + "]");
					}
				}
				
				return;
			}
			
			//
			// Start Correction Process
			//
			if(executionId != null)
			{
				performScheduleCorrection(executionId, currentExecuteTime);
			}
			else
			{
				if(executed)
				{
					logger.severe("ExecutionID failed to generate. Skipping correction...");
				}
			}
		}
		else
		{
			logger.finest("execute(): Host[" + rctScheduleNodeHost + "] not belongs to current node manager. Skipping.");
		}
	}

	/**
	 * Retrieve the single correction rule matching the task's stream, node, rule and storage
	 *	 
	 * @return the matching correction rule
	 * 
	 * @throws DaoException thrown if any of database operation encountered problem
	 *                      or the number of matching rules is not exactly one
	 */
	private CorrectionRule getCorrectionRuleID() throws DaoException
	{		
		// Matches on all five task fields; the list size check below requires exactly one match.
		List<CorrectionRule> ruleList = correctionRulesDao.getRule(streamID, nodeID, ruleName, ruleVersion, storageName);
		
		if (ruleList == null || ruleList.size() == 0 || ruleList.size() >1)
		{
			logger.severe("ruleList size[" + (ruleList == null ? "null" : String.valueOf(ruleList.size())) + "] not allowed.");
			
			throw new DaoException(new ELMessage());
		}
		
		// The list entry supplies only the ID; the entity that execute uses for ID, name and
		// version comes from the getRuleById lookup.
		Long ruleId = (ruleList.get(0)).getCorrectionRuleId();
		
		return correctionRulesDao.getRuleById(ruleId);
	}
	
	/**
	 * Retrieve stream name base on internal variable streamID
	 *   
	 * @return streamName stream name 
	 * 
	 * @throws DaoException thrown if any of database operation encountered problem
	 */
	private String getStreamName() throws DaoException
	{
		// Called while building the execution VO; its DaoException stops record creation in
		// execute.
		StreamVO s = streamDao.getStream(streamID);
		
		return s.getName();
	}
	
	/**
	 * Retrieve node name base on internal variable nodeID
	 *   
	 * @return nodeName node name 
	 * 
	 * @throws DaoException thrown if any of database operation encountered problem
	 */
	private String getNodeName() throws DaoException
	{
		NodeLogVO nl = nodeDao.getNodeLog(nodeID);
		
		return nl.getName();
	}
	
	/**
	 * Retrieve Host name information base on internal variable nodeID
	 *   
	 * @return Host Name  
	 * 
	 * @throws DaoException thrown if any of database operation encountered problem
	 */	
	private String getHostName() throws DaoException
	{
		// Reads the same node log as getNodeName; only the host field is used, for the host check
		// in execute.
		NodeLogVO nl = nodeDao.getNodeLog(nodeID);
		
		return nl.getHost();
	}
	
	/**
	 * Check whether any NOTSTARTED or PROCESSING correction execution record exists.
	 * 
	 * @param correctionRuleID correction rule ID
	 * 
	 * @return true if exist; false otherwise
	 * 
	 * @throws DaoException thrown if any of database operation encountered problem
	 */
	private boolean hasOtherPendingRecord(long correctionRuleID) throws DaoException
	{
		// The user literal matches the one written into new execution VOs, so only records created
		// by this scheduler on this host block a run.
		return correctionExecutionsDao.hasExistingRecordWithState(streamID, nodeID, storageName, correctionRuleID, 
				new String[]{CorrectionAction.STATE_NOTSTARTED, CorrectionAction.STATE_PROCESSING},
				"RctScheduler_User",
				host);
	}

	/**
	 * Retrieve number of day before.
	 * 
	 * @return number of day before
	 */
	private int getNoOfDayBefore()
	{
		logger.finest("getNoOfDayBefore(): Number of Day Before is [" + noOfCorrectionDayBefore + "]");
		
		return noOfCorrectionDayBefore;
	}
	
	/**
	 * Retrieve start slot time
	 * 
	 * @param currentExecuteTime
	 * 
	 * @return start slot time value
	 */
	private String getStartSlotTime(long currentExecuteTime)
	{
		// Window start is the trigger time minus one hour minus the configured days; with 2 days
		// this lands 49 hours before the trigger.
		int noOfDayBefore = getNoOfDayBefore();
	
		// The day count is widened to long before the multiplication, and the subtraction is done
		// in milliseconds before formatting to the hour.
		String startSlotTime = slotTimeDateFormat.format(new Date(	currentExecuteTime 
																			- HOUR_IN_MS 
																			- ((long)noOfDayBefore * DAY_IN_MS)));
		
		/*
		 * adjust the startSlotTime by the local time zone offset, rounded to whole hours
		 */
		startSlotTime = convertUTCToLocalSlot(startSlotTime);
		
		logger.finest("getStartSlotTime(): StartSlotTime is [" + startSlotTime + "]");
		
		return startSlotTime;
	}
	
	/**
	 * Retrieve end slot time
	 * 
	 * @param currentExecuteTime
	 * 
	 * @return end slot time
	 */
	private String getEndSlotTime(long currentExecuteTime)
	{
		// DateFormat.format accepts a Number as epoch milliseconds; the end slot is the hour
		// before the trigger, the same hour the start slot uses when the day count is zero.
		String endSlotTime =  slotTimeDateFormat.format(Long.valueOf(currentExecuteTime - HOUR_IN_MS));
		
		/*
		 * adjust the endSlotTime by the local time zone offset, rounded to whole hours
		 */
		endSlotTime = convertUTCToLocalSlot(endSlotTime);
		
		logger.finest("getEndSlotTime(): EndSlotTime is [" + endSlotTime + "]");
		
		return endSlotTime;
	}
	
	
	
	/**
	 * Shifts a slot string backwards by the local zone offset (including DST), rounded away from
	 * zero to whole hours. With UTC+5:30 (330 minutes), ceil(5.5) gives 6, so the hour moves back
	 * 6; with UTC-3:30, floor(-3.5) gives -4, so it moves forward 4.
	 */
	private String convertUTCToLocalSlot(String utcSlotTime)
	{
		String result = utcSlotTime;
		try
		{
			GregorianCalendar localTime = new GregorianCalendar();
			localTime.setTime(utcSlotTimeDateFormat.parse(result));
			// ZONE_OFFSET plus DST_OFFSET is in milliseconds; dividing by 60000 gives minutes, for
			// example 19800000 ms becomes 330 minutes.
			int timeZone = (localTime.get(Calendar.ZONE_OFFSET) + localTime.get(Calendar.DST_OFFSET)) / (1000*60);

			// Since slot group time unit is hour, we need to raise hour to counter the timezone minute
			int diffHour = 0;
            if ( timeZone < 0 )
            	diffHour = (int)Math.floor((double)timeZone / (double)60);
            else 
            	diffHour = (int)Math.ceil((double)timeZone / (double)60);
            
            // Since we are trying the compensate the hour of local server timezone, the value need to be opposite
            diffHour = diffHour * -1;
            // Calendar.add rolls over day, month and year as needed, so shifting across midnight
            // still gives a valid slot string.
            localTime.add(Calendar.HOUR, diffHour);

            // Change date back to string
            result = utcSlotTimeDateFormat.format(localTime.getTime());
		}
		catch(ParseException e)
		{
			// On a parse failure the unshifted slot string is returned, so the request still goes
			// out with the unconverted time.
			logger.warning("Unable to adjust UTC time to local time, using UTC time: [" + result + "]" + e.toString());
		}
		
		return result;
	}
	/**
	 * Sends request to ORI server to perform schedule correction.
	 * Some error (ORIClientException,ORIException) might occurs when communicating with ORIServer; 
	 * on ORIException the operation is reverted (current execution record deleted).
	 * This operation will not throws exception.
	 *   
	 * @param executionId
	 * 
	 */
	private void performScheduleCorrection(Long executionId, long currentExecuteTime)
	{
		// prepare important param
		// build and make request
		logger.fine("Performing RCT Schedule Correction...");
		
		// A new client is created for each correction request; nothing is kept between runs.
		ORIClient client = oriClientFactory.createORIClient();
		
		Map<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("streamid", String.valueOf(streamID));
		parameters.put("nodeid", String.valueOf(nodeID));
		parameters.put("storagename", storageName);
		parameters.put("executionid", String.valueOf(executionId));
		parameters.put("diagLvl", String.valueOf(diagLvl));
		// Both slot strings are computed from the same executor start time, so start and end stay
		// aligned for this run.
		parameters.put("startslot", getStartSlotTime(currentExecuteTime));
		parameters.put("endslot", getEndSlotTime(currentExecuteTime));
		
		logger.fine("Sending correction request to ORI Server with data : " + parameters.toString());
		try
		{
			// Both failure paths below raise an error event, log, trace and then delete the
			// execution record, so a failed request leaves no pending record blocking later runs.
			client.sendRequest("correct", parameters);
			
			logger.fine("end of ORI Request for correction.");
			
			traceLog.log("RCT Scheduler Correction request sent. parameters[" + parameters.toString() + "] ",
						"L");
		}
		catch (ORIClientException e)
		{
			eventLoader.addEvent(	e.getMsg(),
									'E', 
									new Date(), 
									streamID, 
									nodeID);
			
			logger.log(Level.SEVERE,
					"Error occurred while executing ORI task. " + 
					"Data : StreamID[" + streamID + "], nodeID[" + nodeID + "], " + 
					"storageName[" + storageName + "], executionID[" + executionId + "], " +
					"startSlot[" + parameters.get("startslot") + "], " +
					"endSlot[" + parameters.get("endslot") + "]", e);
			
			traceLog.log("RCT Scheduler : ORI Client error. parameters[" + parameters.toString() + "] ",
						"E");

			try
			{
				// Rollback errors are logged and not rethrown, so this method never lets a
				// DaoException escape to execute.
				doExecutionRollback(executionId);
			}
			catch (DaoException e1)
			{
				logger.severe("Error when performing rollback action for Correction Executions record. " +
						"ExecutionID[" + executionId + "]. " +
						"ErrorMessage[" + e1.getMessage() + "]");
			}
		}
		catch (ORIException e)
		{
			eventLoader.addEvent(	e.getMsg(),
									'E',
									new Date(), 
									streamID, 
									nodeID);
			
			logger.log(Level.SEVERE, 
					"Error occurred while sending request to ORI server. " +
					"Data : StreamID[" + streamID + "], nodeID[" + nodeID + "], " +
					"storageName[" + storageName + "], executionID[" + executionId + "], " +
					"startSlot[" + parameters.get("startslot") + "], " +
					"endSlot[" + parameters.get("endslot") + "]", e);
			
			traceLog.log("RCT Scheduler : ORI Server error. parameters[" + parameters.toString() + "] ",
						"E");
						
			try
			{
				doExecutionRollback(executionId);
			}
			catch (DaoException e1)
			{
				logger.severe("Error when performing rollback action for Correction Executions record. " +
						"ExecutionID[" + executionId + "]. " +
						"ErrorMessage[" + e1.getMessage() + "]");
			}
		}
	}
	
	/**
	 * Remove the correction execution record (and its scheduled execution record)
	 * 
	 * @param executionId
	 * 
	 * @throws DaoException thrown if any of database operation encountered problem
	 */
	private void doExecutionRollback(Long executionId) throws DaoException
	{
		// The scheduled execution record is removed first; if that fails, the error is only logged
		// and the main record is still deleted.
		logger.fine("Removing Execution Record. ExecutionID[" + executionId + "]");
		
		if (scheduledCorrectionExecutionsDao != null)
		{
			try 
			{
				scheduledCorrectionExecutionsDao.deleteExecution(executionId);
			}
			catch (DaoException e)
			{
				logger.severe("doExecutionRollback(): Error occured when deleting record in ER_SCHEDULED_CORRECTION_EXES table. ErrorMessage[" + e.getMessage() + "]");
			}
		}
		
		// A failure here propagates to the caller, which logs it; the trace entry below is then
		// not written.
		correctionExecutionsDao.delete(executionId);
		
		logger.finest("Execution Record( ExecutionID[" + executionId + "]) removed.");
		
		traceLog.log("RCT Correction Execution record rollback. ExecutionID[" + executionId + "]", streamID, nodeID, "L");		
	}
	
	// ------------------------------------------------------------
	//  Setters and getters
	// ------------------------------------------------------------
	
	public String getKey()
	{
		// Logs at fine on every call, so frequent reads of the key show up in the log.
		logger.fine("getKey(): " + key);
		
		return key;
	}

	@ExcludeObfuscate
	public void setKey(String key)
	{
		logger.fine("key(): " + key);
		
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

	/**
	 * The stored pattern is passed with each run's saved record to saveAndUpdateExecution.
	 */
	@ExcludeObfuscate
	public void setSchedulingPattern(SchedulingPattern schedulingPattern)
	{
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
	public void setCorrectionRulesDao(CorrectionRuleDao correctionRulesDao)
	{
		this.correctionRulesDao = correctionRulesDao;
	}

	public CorrectionExecutionsDao getCorrectionExecutionsDao()
	{
		return correctionExecutionsDao;
	}

	@ExcludeObfuscate
	public void setCorrectionExecutionsDao(CorrectionExecutionsDao correctionExecutionsDao)
	{
		this.correctionExecutionsDao = correctionExecutionsDao;
	}
	
	public ScheduledCorrectionExecutionsDao getScheduledCorrectionExecutionsDao()
	{
		return scheduledCorrectionExecutionsDao;
	}
	
	@ExcludeObfuscate
	public void setScheduledCorrectionExecutionsDao(	ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao)
	{
		this.scheduledCorrectionExecutionsDao = scheduledCorrectionExecutionsDao;
	}

	/**
	 * No getter exists; the factory is used only inside performScheduleCorrection to create a
	 * client per request.
	 */
	@ExcludeObfuscate
	public void setOriClientFactory(ORIClientFactory oriClientFactory)
	{
		this.oriClientFactory = oriClientFactory;
	}

	/**
	 * Sent unchanged as the diagLvl request parameter to the ORI server.
	 */
	@ExcludeObfuscate
	public void setDiagLvl(int diagLvl)
	{
		this.diagLvl = diagLvl;
	}	
	
}
