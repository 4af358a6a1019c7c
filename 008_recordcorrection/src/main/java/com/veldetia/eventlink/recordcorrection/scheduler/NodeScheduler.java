/*
 * Sets up and runs a cron4j scheduler for one name type once its collaborators have been injected
 * through the setters. start() first removes node attributes for the name type that carry the
 * "none" marker, then deletes leftover NOTSTARTED correction executions owned by
 * "RctScheduler_User" on this host, then hands every collaborator to a SchedulerTaskCollector and
 * starts the scheduler. Failures in either cleanup step are logged and do not stop startup. The
 * scheduler field stays null until start() runs, so stop() relies on start() having been called
 * first.
 */
package com.veldetia.eventlink.recordcorrection.scheduler;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.AttributeDao;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientFactory;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.recordcorrection.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.dao.ScheduledCorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;

import it.sauronsoftware.cron4j.Scheduler;
import it.sauronsoftware.cron4j.TaskCollector;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class NodeScheduler {
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private TraceLog traceLog;
	private EventLoader eventLoader;
	/**
	 * Created in start() and read by stop(); a second start() replaces the reference with a new
	 * instance.
	 */
	private Scheduler scheduler = null;
	private String host;
	private int noOfCorrectionDayBefore;
	private AttributeDao attributeDao;
	private StreamDao streamDao;
	private NodeDao nodeDao;
	private CorrectionRuleDao correctionRuleDao;
	private CorrectionExecutionsDao correctionExecutionsDao;
	private ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao;
	/**
	 * Defaults to the empty string; the same value keys the attribute cleanup, the log messages
	 * and the task collector.
	 */
	private String nameType = "";
	private int diagLvl;
	private ORIClientFactory oriClientFactory;


	@ExcludeObfuscate
	public void start() {
		
		logger.fine("NodeScheduler::start() : " + nameType);
		
		logger.fine("Deleting empty schedule value");
		// A DaoException here is logged inside deleteNodeAttributes and not rethrown, so startup
		// always carries on to the scheduler setup.
		deleteNodeAttributes(nameType);  
		
		logger.fine("Creating new scheduler instance for " + nameType);
		scheduler = new Scheduler();
		
		// Runs before any task collector is registered or the scheduler is started, so no
		// scheduled task is launched before the leftover records are removed.
		doCleanupInit();
	    
		logger.fine("Creating new taskCollector instance for " + nameType);
		// The collector gets the field values as they are at this moment; a setter called after
		// start() changes this object's field but not the reference or value the collector already
		// holds.
		TaskCollector tc = new SchedulerTaskCollector(this.traceLog, this.eventLoader, this.host, this.noOfCorrectionDayBefore, this.diagLvl, this.attributeDao, this.nameType, this.streamDao, this.nodeDao, this.correctionRuleDao, this.correctionExecutionsDao, this.scheduledCorrectionExecutionsDao, oriClientFactory);
		
		logger.fine("Adding " + nameType + " scheduler into Task Collector.");
		// cron4j asks the collector for its tasks, so what runs and when is decided inside
		// SchedulerTaskCollector.
		scheduler.addTaskCollector(tc);
	     
		logger.fine("Starting up " + nameType + " scheduler instance...");
		scheduler.start();
		
	}
	
	
    @ExcludeObfuscate
	public void stop()
	{
	   logger.fine("Shutting down scheduler instance...");
	   scheduler.stop(); 
	}

	 /**
	  * Fetches executions in STATE_NOTSTARTED for "RctScheduler_User" on this host. If the query
	  * fails, the list stays null; a null or empty list means nothing is deleted. The
	  * scheduled-executions delete is tried only after the main delete succeeds, so a failed main
	  * delete leaves both tables untouched by this step.
	  */
	 private void doCleanupInit() {
		 traceLog.log("Clean up pending Correction Execution record","L");
		   
		 List<CorrectionExecutionsVO> pendingList = null;
		 try {
			 // Uses the same literal as RCTAutoCommitMonitor.RCT_SCHEDULER_USER, so both classes
			 // work on the same owner's rows.
			 pendingList = correctionExecutionsDao.getExecutionListByUserStateHost("RctScheduler_User", CorrectionAction.STATE_NOTSTARTED, this.host);
		 } catch (DaoException e) {
			 logger.warning("Unable to List pending record in Correction Executions due to errorMessage["+e.getMessage()+"]");
		 }
		   
		 if (pendingList != null) {
	    	if (pendingList.size() > 0) {
	    		logger.warning("Cleaning up pending Correction Execution record...");
	    	    try {
					correctionExecutionsDao.deleteExecutions(pendingList);
					
					// Clean up Schedule Execution DB if exists
			        if (scheduledCorrectionExecutionsDao != null) {
						try {
							// The same list is passed in, so the scheduled rows are matched
							// against the executions just removed; a failure here is logged at
							// SEVERE and does not undo the earlier delete.
							scheduledCorrectionExecutionsDao.deleteExecution(pendingList);
						} catch (DaoException e) {
							logger.severe("Unable to remove pending record in Scheduled Correction Executions due to errorMessage["+e.getMessage()+"]");
						}
			        }
	    		     
				} catch (DaoException e) {
					logger.severe("Unable to remove pending record in Correction Executions due to errorMessage["+e.getMessage()+"]");
				}
	    		
	    	}
		  }
     }
	 

    @ExcludeObfuscate
	public void setTraceLog(TraceLog traceLog)
	{
      this.traceLog = traceLog;
	}
	

    @ExcludeObfuscate
	public void setEventLoader(EventLoader eventLoader)
	{
      this.eventLoader = eventLoader;
	}
	
	@ExcludeObfuscate
	public void setDiagLvl(int diagLvl)
	{
      this.diagLvl = diagLvl;
	}
	
	public StreamDao getStreamDao() {
		return streamDao;
	}

    @ExcludeObfuscate
	public void setStreamDao(StreamDao streamDao) {
		this.streamDao = streamDao;
	}

	public NodeDao getNodeDao() {
		return nodeDao;
	}

    @ExcludeObfuscate
	public void setNodeDao(NodeDao nodeDao) {
		this.nodeDao = nodeDao;
	}

	public CorrectionRuleDao getCorrectionRuleDao() {
		return correctionRuleDao;
	}

    @ExcludeObfuscate
	public void setCorrectionRuleDao(CorrectionRuleDao correctionRuleDao) {
		this.correctionRuleDao = correctionRuleDao;
	}

	public CorrectionExecutionsDao getCorrectionExecutionsDao() {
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
	public void setScheduledCorrectionExecutionsDao(ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao) {
		this.scheduledCorrectionExecutionsDao = scheduledCorrectionExecutionsDao;
	}

	public AttributeDao getAttributeDao() {
		return attributeDao;
	}

    @ExcludeObfuscate
	public void setAttributeDao(AttributeDao attributeDao) {
		this.attributeDao = attributeDao;
	}

	public String getNameType() {
		return nameType;
	}

    @ExcludeObfuscate
	public void setNameType(String nameType) {
		this.nameType = nameType;
	}

	public String getHost() {
		return host;
	}

    @ExcludeObfuscate
	public void setHost(String host) {
		this.host = host;
	}
	
	/**
	 * Only stored here and passed to the task collector in start(), so it must be set before
	 * start() to have any effect.
	 */
	public int getNoOfCorrectionDayBefore() {
		return noOfCorrectionDayBefore;
	}

    @ExcludeObfuscate
	public void setNoOfCorrectionDayBefore(int noOfCorrectionDayBefore) {
		this.noOfCorrectionDayBefore = noOfCorrectionDayBefore;
	}
	 
	/**
	 * Passes "none" as the value argument together with the name type. Any DaoException is logged
	 * at SEVERE with its stack trace and swallowed.
	 */
	private void deleteNodeAttributes(String nameType) {
		logger.fine("deleteNodeAttributes() called!");
	    	
		String empty = "none";
		try {
			attributeDao.deleteNodeAttributes(nameType, empty);
		} catch (DaoException e) {
			logger.fine("Failed to get data from attributeDao");
			logger.log(Level.SEVERE,"Data access object error.",e);
		}
	}



	public ORIClientFactory getOriClientFactory() {
		return oriClientFactory;
	}



	/**
	 * Like the other collaborators, this must be set before start(), because it is only read when
	 * the task collector is built.
	 */
	public void setOriClientFactory(ORIClientFactory oriClientFactory) {
		this.oriClientFactory = oriClientFactory;
	}




}
