/*
 * Polls for correction executions waiting on the scheduler user and asks the ORI service to commit
 * each one. start launches run, which every interval milliseconds fetches the waiting executions
 * through correctionExecutionsDao and passes a non-empty result to sendAutoCommitRequests. That
 * method builds a parameter map for each execution with getPropertiesFromObject, adds commit=1 and
 * sends a "correct" request. Client or server failures become log entries, trace lines and error
 * events. traceLog, eventLoader, correctionExecutionsDao and oriClientFactory are injected through
 * setters before start.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.misc.Misc;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClient;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientException;
import com.veldetia.eventlink.core.nodemanager.ori.client.ORIClientFactory;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.TransactionException;

/**
 * This class is responsible for selecting 'WAITING' execution IDs from  er_correction_executions table
 * and send a auto commit request to ORI for each execution.
 *
 */
@ExcludeObfuscate
public class RCTAutoCommitMonitor implements Runnable, Monitor {
	  /**
	   * run calls traceLog.log on every round with no null check, so setTraceLog must be called
	   * before start.
	   */
	  private TraceLog traceLog;
	/**
	 * The event loader
	 */
	private EventLoader eventLoader;

	/**
	 * This user name is passed to getWaitingExecutions to select which executions to commit.
	 */
	public static final String RCT_SCHEDULER_USER = "RctScheduler_User";
	
	/**
	 * The rctModelName.
	 */
	private static final String rctModelName = "rct";

	/**
	 * Whether the thread is running
	 */
	private boolean running;

	/**
	 * Reference to the thread running the code
	 */
	private Thread mainThread;
	
	/**
	 * The DAO for correction executions
	 */
	private CorrectionExecutionsDao correctionExecutionsDao;
	
	/**
	 * Interval to wait for
	 */
	private long interval = 300000;
	
	/**
	 * When this is unset, sendAutoCommitRequests logs a warning and sends nothing.
	 */
	private ORIClientFactory oriClientFactory;
	
	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Sets the event loader.
	 *
	 * @param eventLoader The event loader.
	 */
	@ExcludeObfuscate
	public void setEventLoader(EventLoader eventLoader) {
		this.eventLoader = eventLoader;
	}

	/**
	 * Milliseconds passed to Thread.sleep; the default of 300000 is five minutes.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	public void setOriClientFactory(ORIClientFactory oriClientFactory) {
		this.oriClientFactory = oriClientFactory;
	}
	
	/**
	 * Sets the CorrectionExecutionDao
	 *
	 * @param correctionExecutionsDao The CorrectionExecutionsDao
	 */
	@ExcludeObfuscate
	public void setCorrectionExecutionsDao(CorrectionExecutionsDao correctionExecutionsDao) {
		this.correctionExecutionsDao = correctionExecutionsDao;
	}

	/**
	 * Whether the thread is running
	 *
	 * @return true if thread alive
	 */
	public boolean isAlive() {
		// mainThread is assigned only in start, so start must be called first.
		return mainThread.isAlive();
	}

	/**
	 * Starts the monitor.
	 */
	@ExcludeObfuscate
	public void start() throws InitException {
		logger.info("Starting RCT Execution Monitor...");
		running = true;
		mainThread = new Thread(this, "RCTAutoCommitMonitor");
		mainThread.start();
	}

	/**
	 * Stops the monitor.
	 */
	@ExcludeObfuscate
	public void stop() {
		logger.info("Stopping RCT Execution Monitor...");
		running = false;
		mainThread.interrupt();
	}

	/**
	 * Runs the thread code.
	 */
	public void run() {
		// The try wraps the whole loop, so any exception not caught inside it ends the thread for
		// good.
		try {
			while (running) {
				logger.finer("Monitoring ER_CORRECTION_EXECUTION table...");
				traceLog.log("RCT Auto Commit : Monitoring RCT Correction Auto Commit.","L");
				try {
					List<CorrectionExecutionsVO> executions;
					// Get executions with WAITING state
					executions = correctionExecutionsDao.getWaitingExecutions(RCT_SCHEDULER_USER);
					// A null or empty result skips sending for this round.
					if (executions != null && executions.size() > 0) {
						sendAutoCommitRequests(executions);
					}
				}
				catch (DaoException e) {
					// DAO errors are logged, and the loop goes on to the normal sleep.
					logger.log(Level.WARNING, "Unable to get Execution Ids with WAITING state: {0}", e.toString());
				}
				catch (JpaSystemException e) {
					logger.log(Level.SEVERE, "Unable to complete commit operation due to transaction error.", e);
					// Transaction errors add a one-second Misc.sleep before the regular interval
					// sleep.
					Misc.sleep(1000);
				}
				catch (TransactionException e) {
					logger.log(Level.SEVERE, "Unable to complete commit operation due to transaction error.", e);
					Misc.sleep(1000);
				}
				// Sleep
				try {
					// stop interrupts this sleep; the interruption is ignored, and the loop exits
					// at the next running check.
					Thread.sleep(interval);
				} catch (InterruptedException ign) {
					// ignore
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);
		}
		logger.info("Stopped RCT Execution monitor.");
	}

	private void sendAutoCommitRequests(List<CorrectionExecutionsVO> executions) {
		if (oriClientFactory == null) {
			logger.warning("oriClientFactory not set up properly.");
			return;
		}

		// One client is created per batch and reused for every execution in it.
		ORIClient client = oriClientFactory.createORIClient();
		for (CorrectionExecutionsVO execution: executions) {
			Map<String,String> parameters = getPropertiesFromObject(execution);
			// Every request is a commit: commit=1 is added to the map from
			// getPropertiesFromObject.
			parameters.put("commit", "1");
			try {
				// A failure for one execution is handled inside the loop, so the rest of the batch
				// is still sent.
				client.sendRequest("correct", parameters);
				traceLog.log("RCT Auto Commit : Auto Commit request sent. Parameters["+parameters.toString()+"]","L");
			} catch (ORIClientException e) {
				try {
					logger.log(Level.SEVERE,"Error occurred while executing ORI task. Data : streamID["+parameters.get("streamid")+"], nodeID["+parameters.get("nodeid")+"], storageName["+parameters.get("storagename")+"], executionID["+parameters.get("executionid")+"]",e);
					traceLog.log("RCT Auto Commit : ORI Client error. parameters["+parameters.toString()+"] ","E");
					// e.getMsg() supplies the event text; database errors while storing the event
					// are only logged.
					eventLoader.addEvent(e.getMsg(), 'E', new Date());
				} catch (TransactionException txe) {
					logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
				} catch (JpaSystemException txe) {
					logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
				}
			} catch (ORIException e) {
				try {
					logger.log(Level.SEVERE,"Error occurred while sending request to ORI server. Data : streamID["+parameters.get("streamid")+"], nodeID["+parameters.get("nodeid")+"], storageName["+parameters.get("storagename")+"], executionID["+parameters.get("executionid")+"]", e);
					traceLog.log("RCT Auto Commit : ORI Server error. parameters["+parameters.toString()+"] ","E");
					eventLoader.addEvent(e.getMsg(), 'E', new Date());
				} catch (TransactionException txe) {
					logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
				} catch (JpaSystemException txe) {
					logger.log(Level.WARNING, "Error occured when adding event to database.", txe);
				}
			}
		}
	}
	
	/**
	 * Maps an execution to ORI request parameters: streamid, nodeid and executionid become decimal
	 * strings, and storagename is passed as is. For example, stream 12, node 3 and execution 40
	 * give "12", "3" and "40". A new map per call keeps the added commit entry local to that
	 * request.
	 */
	@SuppressWarnings("USBR_UNNECESSARY_STORE_BEFORE_RETURN")
	private Map<String,String> getPropertiesFromObject(CorrectionExecutionsVO exec) {
		Map<String,String> parameters = new HashMap<>();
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
	
	
}
