/*
 * Runs a background polling thread that pushes waiting correction executions through to commit.
 * Each cycle asks CorrectionExecutionsDao for waiting executions of RCT_SCHEDULER_USER on this
 * host. It then sends one "correct" request with commit=1 per execution through an ORIClient, and
 * sleeps for interval milliseconds. start() sets running and launches the thread; stop() clears
 * the flag and interrupts the thread to cut the sleep short. A failed execution is logged, traced
 * and recorded as an error event, and the remaining executions in the batch are still sent.
 */
package com.veldetia.eventlink.recordcorrection.scheduler;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.monitor.Monitor;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClient;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientFactory;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.recordcorrection.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.TransactionException;

@ExcludeObfuscate
public class RCTAutoCommitMonitor implements Runnable, Monitor {
	
  private TraceLog traceLog;
  private EventLoader eventLoader;
  private String host;
	
  /**
   * Public so other classes can use the same owner name when they query or clean up executions.
   */
  public static final String RCT_SCHEDULER_USER = "RctScheduler_User";
  private static final String rctModelName = "rct";
  
  private boolean running;
  private Thread mainThread;
  private CorrectionExecutionsDao correctionExecutionsDao;
  /**
   * Polling period in milliseconds; the default 300000 is five minutes between cycles.
   */
  private long interval = 300000;
  private ORIClientFactory oriClientFactory;
  private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	
  @ExcludeObfuscate
public void setEventLoader(EventLoader eventLoader) {
	  this.eventLoader = eventLoader;
  }
   
  public void setInterval(long interval) {
	  this.interval = interval;
  }
  
  public void setOriClientFactory(ORIClientFactory oriClientFactory) {
	  this.oriClientFactory = oriClientFactory;
  }
   
  @ExcludeObfuscate
public void setCorrectionExecutionsDao(CorrectionExecutionsDao correctionExecutionsDao) {
    this.correctionExecutionsDao = correctionExecutionsDao;
  }
    
  @Override
  public boolean isAlive()
  {
    // Reports whether the polling thread is still running; it needs start() to have created
    // mainThread.
    return mainThread.isAlive();
  }
 
  @Override
  @ExcludeObfuscate
public void start() throws InitException {
    logger.info("Starting RCT Execution Monitor...");
    running = true;
    // Each start() builds a new thread that runs this object's run().
    mainThread = new Thread(this, "RCTAutoCommitMonitor");
    mainThread.start();
  }
  
  @Override
  @ExcludeObfuscate
public void stop() {
    logger.info("Stopping RCT Execution Monitor...");
    running = false;
    // The interrupt wakes the thread from Thread.sleep, so the loop rechecks running at once. For
    // example, a stop 10 s into a 300 s sleep ends the loop right away rather than after another
    // 290 s.
    mainThread.interrupt();
  } 
  
  @Override
  public void run() {
    while (running) {
      logger.finer("Monitoring ER_CORRECTION_EXECUTION table...");
      traceLog.log("RCT Auto Commit : Monitoring RCT Correction Auto Commit.", "L");
      
      try {
    	  // The host restricts the query to executions belonging to this host.
    	  List<CorrectionExecutionsVO> executions = correctionExecutionsDao.getWaitingExecutions(RCT_SCHEDULER_USER,host);
    	  if(executions!=null && executions.size() > 0){
    		  sendAutoCommitRequests(executions);
    	  }
      } catch (DaoException e) {
    	  // A query failure is only logged; the loop still sleeps and tries again next cycle.
    	  logger.log(Level.WARNING, "Unable to get Execution Ids with WAITING state: {0}", e.toString());
      }
      
      try {
         Thread.sleep(interval);
      } catch (InterruptedException ign) {
      }
    }
    
    logger.info("Stopped RCT Execution monitor.");
  }
  
  /**
   * If no factory is set, the whole batch is skipped with a warning. Otherwise one client is
   * created per batch and reused for every execution.
   */
  private void sendAutoCommitRequests(List<CorrectionExecutionsVO> executions){
	  if(oriClientFactory==null){
		  logger.warning("oriClientFactory not set up properly.");
		  return;
	  }
	  ORIClient client = oriClientFactory.createORIClient();
	  
	  for(CorrectionExecutionsVO execution: executions){
		  Map<String,String> parameters = getPropertiesFromObject(execution);
		  // Each request carries the four identity keys plus commit=1. For example, streamId 12,
		  // nodeId 3, storage "S1" and execId 45 give {streamid=12, nodeid=3, storagename=S1,
		  // executionid=45, commit=1}.
		  parameters.put("commit", "1");
		  try {
			  client.sendRequest("correct", parameters);
			  traceLog.log("RCT Auto Commit : Auto Commit request sent. Parameters["+ parameters.toString() +"]", "L");
	      } catch (ORIClientException e) {
	    	  try{
		    	  logger.log(Level.SEVERE, "Error occurred while executing ORI task. Data : streamID["+parameters.get("streamid")+"], nodeID["+parameters.get("nodeid")+"], storageName["+parameters.get("storagename")+"], executionID["+parameters.get("executionid")+"]", e);
		    	  traceLog.log("RCT Auto Commit : ORI Client error. parameters["+ parameters.toString() + "] ", "E");
				  eventLoader.addEvent(e.getMsg(), 'E', new Date());
	    	  }catch(org.springframework.transaction.TransactionException txe){
	    		  logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
	    	  }catch(JpaSystemException txe){
	    		  logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
	    	  }
		  } catch (ORIException e) {
			 try{
				 logger.log(Level.SEVERE,"Error occurred while sending request to ORI server. Data : streamID["+parameters.get("streamid")+"], nodeID["+parameters.get("nodeid")+"], storageName["+parameters.get("storagename")+"], executionID["+parameters.get("executionid")+"]", e);
				  traceLog.log("RCT Auto Commit : ORI Server error. parameters["+ parameters.toString() + "] ", "E");
				  eventLoader.addEvent(e.getMsg(), 'E', new Date());
			 }catch(org.springframework.transaction.TransactionException txe){
	    		  logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
	    	  }catch(JpaSystemException txe){
	    		  logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
	    	  }
		  }		  
	  }
  }
  
  /**
   * Numeric ids are turned into strings with String.valueOf; storage is put in as-is, and HashMap
   * accepts a null value.
   */
  private Map<String,String> getPropertiesFromObject(CorrectionExecutionsVO exec){
	  Map<String,String> parameters = new HashMap<String,String>();
	  parameters.put("streamid", String.valueOf(exec.getStreamId()));
	  parameters.put("nodeid", String.valueOf(exec.getNodeId()));
	  parameters.put("storagename", exec.getStorage());
	  parameters.put("executionid", String.valueOf(exec.getExecId()));
	  
	  return parameters;
  }

  @ExcludeObfuscate
  public void setTraceLog(TraceLog traceLog) {
    this.traceLog = traceLog;
  }
    
  @ExcludeObfuscate
public void setHost(String host) {
    this.host = host;
  }

}
