/*
 * Polls registered process nodes on a background thread and turns their status into database
 * updates and events. start launches run, which every interval milliseconds calls monitorNode for
 * each node while holding the object lock. monitorNode queues stopped or failed nodes through
 * removeNode and reports problems through sendError, and run drops the queued nodes only after the
 * pass ends. checkNodes moves nodes collected by addCrashRecoveryNode into the monitored list in a
 * single pass and restamps the start time of nodes that were restarted. The lists nodes,
 * crashRecoveryNodes and nodesToBeRemoved are shared state, changed in the synchronized methods
 * and in run's synchronized block.
 */
package com.veldetia.eventlink.core.nodemanager.monitor;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.node.MultiNENode;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.NodeExecutorStatus;
import com.veldetia.eventlink.core.nodemanager.node.NodeStatus;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeExecutionVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * This class acts as a watchdog for all registered process nodes. It periodically checks the status of each node,
 * removes stopped or failed nodes from monitoring and reports failures as events.
 */
@ExcludeObfuscate
public class NodeMonitorImpl implements Runnable, Monitor, NodeMonitor {
	/**
	 * Whether the thread is running
	 */
	private boolean running;

	/**
	 * Reference to the thread running the code
	 */
	private Thread mainThread;

	/**
	 * List of registered nodes
	 */
	private List<ProcessNode> nodes = new ArrayList<>();
	
	/**
	 * List of registered nodes that should recover after crash
	 */
	private List<ProcessNode> crashRecoveryNodes = new ArrayList<>();

	/**
	 * List of nodes which should be removed
	 */
	protected List<ProcessNode> nodesToBeRemoved = new ArrayList<>();

	/**
	 * Interval to wait for
	 */
	private long interval;

	/**
	 * The event loader
	 */
	private EventLoader eventLoader;

	/**
	 * The node dao
	 */
	private NodeDao nodeDao;

	/**
	 * The transaction manager
	 */
	private PlatformTransactionManager transactionManager;

	/**
	 * The transaction configuration
	 */
	private TransactionConfig transactionConfig;

	// Logger
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Sets the interval to wait for.
	 *
	 * @param interval The interval between checks.
	 */
	@ExcludeObfuscate
	public void setInterval(long interval) {
		// The value is passed straight to Thread.sleep, so it is in milliseconds; zero makes the
		// loop poll without pausing.
		this.interval = interval;
	}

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
	 * Sets the node dao.
	 *
	 * @param nodeDao The node dao
	 */
	@ExcludeObfuscate
	public void setNodeDao(NodeDao nodeDao) {
		this.nodeDao = nodeDao;
	}

	/**
	 * Sets the transaction manager.
	 *
	 * @param transactionManager The transaction manager
	 */
	@ExcludeObfuscate
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	/**
	 * Sets the transaction configuration.
	 *
	 * @param transactionConfig The transaction configuration
	 */
	@ExcludeObfuscate
	public void setTransactionConfig(TransactionConfig transactionConfig) {
		this.transactionConfig = transactionConfig;
	}

	/**
	 * Whether the thread is running
	 *
	 * @return true if thread alive
	 */
	public boolean isAlive() {
		// mainThread is assigned only by start, so this needs start to have been called first.
		return mainThread.isAlive();
	}

	/**
	 * Adds a node to the set.
	 *
	 * @param node The node to add
	 */
	public synchronized void addNode(ProcessNode node) {
		// contains relies on equals; removing and then adding replaces the stored instance with
		// the new one and moves it to the end of the polling order.
		if (nodes.contains(node)) {
			logger.finer("Removing and adding node: " + node.getNodeID());

			nodes.remove(node);
			nodes.add(node);
		}
		else {
			logger.finer("Adding node: " + node.getNodeID());

			nodes.add(node);
		}
	}
	
	/**
	 * Adds a node to the set.
	 *
	 * @param node The node to add
	 */
	public synchronized void addNode(ProcessNode node, boolean removeOld) {
		// When removeOld is false, the node is appended even if an equal one is already listed, so
		// it can be polled twice per pass.
		if (nodes.contains(node) && removeOld) {
			logger.finer("Removing and adding node: " + node.getNodeID());

			nodes.remove(node);
			nodes.add(node);
		}
		else {
			logger.finer("Adding node: " + node.getNodeID());

			nodes.add(node);
		}
	}
	
	/**
	 * Adds a crash recovery node to the set.
	 *
	 * @param node The node to add
	 */
	public synchronized void addCrashRecoveryNode(ProcessNode node) {
		// Nodes held here are not polled by run until checkNodes sorts them into nodes.
		crashRecoveryNodes.add(node);
	}	

	/**
	 * Returns the monitored node with the given ID, or null if there is none.
	 */
	public synchronized ProcessNode getNode(long nodeID) {
		// Linear search; if IDs repeat, the first node with a matching ID is returned.
		for (int i = 0; i < nodes.size(); i++) {
			ProcessNode node = nodes.get(i);

			if (node.getNodeID() == nodeID) {
				return node;
			}
		}

		return null;
	}

	/**
	 * Starts the monitor.
	 */
	@ExcludeObfuscate
	public void start() {
		logger.info("Starting the node monitor.");

		// running is set before the thread starts so that the first loop check in run passes.
		running = true;
		mainThread = new Thread(this, "NodeMonitor");
		mainThread.start();
	}

	/**
	 * Runs the crash recovery pass over nodes registered through addCrashRecoveryNode, under the
	 * lock. Healthy nodes join nodes, and failed ones are marked FAILED in the database and
	 * reported with an error event. Stopped ones are dropped, and any other status counts as
	 * restarted, so the node joins nodes and later gets a new start time and a warning event.
	 */
	@Override
	public synchronized void checkNodes() {
		logger.info("Running crash recovery for node monitor.");
		
		ProcessNode node;
		List<ProcessNode> restarted = new ArrayList<>();

		for (ProcessNode crashRecoveryNode : this.crashRecoveryNodes) {
			node = crashRecoveryNode;
			logger.finer("Monitoring a node: " + node.getName());
			NodeStatus status = node.monitor();
			
			if (status.isOk()) {
				nodes.add(node);
			} else if (status.isFailed()) {
				// removeNode writes the FAILED state to the database and queues the node for run's
				// removal pass.
				removeNode(node, true);
				// This error event carries no stream or node ID, unlike the restart warnings
				// below.
				eventLoader.addEvent(new ELMessage("NODEMANAGER03011", node.getName()), 'E',	new Date());
			} else if (status.isStopped()) {
				// do nothing, node is stopped
			} else {
				restarted.add(node);
				nodes.add(node);
			}			
		}
		//clear crashRecoveryNodes...
		this.crashRecoveryNodes = new ArrayList<>();

		if (restarted.size() > 0) {
			// there are failed nodes
			logger.info("Failed nodes in the System");
		}

		// Restart handling runs after the status loop, so start times and warnings are written
		// only once every recovery node has been classified.
		for (int i = 0; i < restarted.size(); i++) {
			String messageKey;
			node = restarted.get(i);
			// Records the restart time in the node log before the warning is sent; if that update
			// fails, the failure is only logged.
			updateNodeStartTime(node);
		
			// MultiNENode restarts use their own message key and a log line about the JMX port
			// range.
			if(node instanceof MultiNENode) {
				messageKey = "NODEMANAGER03030";
				logger.info("Node '" + node.getName() + "' from stream with id " + node.getStreamID() + " failed and was restarted. If the node is not able to startup, please ensure your MultiNE node's JMX port range is available");					
			} else {
				messageKey = "NODEMANAGER03001";
				logger.info("Node '" + node.getName() + "' from stream with id " + node.getStreamID()	+ " failed and was restarted");									
			}
			
			ELMessage msg = new ELMessage(messageKey, node.getName());
			// Warning severity, tagged with the node's stream ID and node ID.
			eventLoader.addEvent(msg, 'W', new Date(), node.getStreamID(), node.getNodeID());
		}
		logger.info("Finished crash recovery for node monitor.");
		
	}
	
	/**
	 * Stops the monitor.
	 */
	@ExcludeObfuscate
	public void stop() {
		logger.info("Stopping the node monitor.");

		running = false;
		// The interrupt wakes run from Thread.sleep; the InterruptedException is ignored there,
		// and the loop then sees running as false and exits. A pass already in progress finishes
		// first.
		mainThread.interrupt();
	}

	/**
	 * Runs the thread code.
	 */
	public void run() {
		while (running) {
			try {
				// Holding the lock keeps addNode, checkNodes and getNode from changing nodes
				// during a pass.
				synchronized(this) {
					// monitorNode can call removeNode, which only queues the node; deleting from
					// nodes inside this index loop would shift the later entries and skip one of
					// them.
					for (int i = 0; i < nodes.size(); i++) {
						monitorNode(nodes.get(i));
					}

					while (nodesToBeRemoved.size() > 0) {
						logger.finer("Removing a node from the list of removable nodes.");

						// Removes each queued node from nodes by equality and empties the queue
						// before the sleep.
						nodes.remove(nodesToBeRemoved.remove(0));
					}
				}

				// Sleep
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ign) {
					// ignore
				}
			}
			catch (Exception e) {
				// The catch sits inside the while loop, so after logging and one interval of sleep
				// the loop continues for as long as running is true.
				logger.log(Level.SEVERE, "Unhandled exception thrown in thread, thread is dying now...", e);

				try {
					Thread.sleep(interval);
				} catch (InterruptedException ign) {
					// ignore
				}
			}
		}

		logger.info("Stopped the node monitor.");
	}

	/**
	 * Monitors a node
	 *
	 * @param node The node to monitor
	 */
	private void monitorNode(ProcessNode node) {
		logger.finer("Monitoring a node, ID: " + node.getNodeID() + " Name: " + node.getName());
		NodeStatus status = node.monitor();

		// An OK status needs no action. Stopped nodes are marked and dropped without an event, and
		// failed nodes are marked, dropped and reported. Any other status is reported while the
		// node stays monitored.
		if (status.isOk()) {
			return;
        } else if (status.isStopped()) {
            removeNode(node, false);
		} else if (status.isFailed()) {
			removeNode(node, true);
			sendError(node, status);
        } else {
			sendError(node, status);
		}
    }
		
	/**
	 * Sends one event per call, built from all executor statuses. For each executor, a message is
	 * built with the previous message of the same kind passed to the ELMessage constructor. Only
	 * the highest-ranked kind is sent: failed error, then aborted, then killed, then failed
	 * warning, then heartbeat warning.
	 */
	private void sendError(ProcessNode node, NodeStatus status) {
		try {
			ELMessage hbWarning = null;
			ELMessage failedWarning = null;
			ELMessage killedError = null;
			ELMessage abortedError = null;
			ELMessage failedError = null;
			
			for (final NodeExecutorStatus exec : status.getExecutorStatuses()) {
				final int abortReason = exec.getAbortReason();
				final long lastHeartbeat = exec.getLastHeartbeat();
				// Whole seconds since the last heartbeat, rounded down and then plus one: 2500 ms
				// gives 2 and then 3, and 0 ms gives 1.
				long diff = System.currentTimeMillis() - lastHeartbeat;
				diff /= 1000;
				diff += 1;
				int nodeIndex = exec.getNodeIndex();
				// With warnings enabled, a stale heartbeat produces only a heartbeat message;
				// continue skips the abort-reason check for that executor.
				if(status.isShowHeartbeatWarning()) {
					if (exec.isHeartbeatNotUpdated()) {
						hbWarning = new ELMessage(hbWarning, "NODEMANAGER03022", nodeIndex+"", diff+"");
						continue;
					}
				}
				// Stopped executors add no message.
				if(exec.isStopped()){
					continue;
				}
				// Reasons 1 and 2 become aborted and killed errors. Reasons 3 and 4 become failed
				// warnings, and 5 and 6 become failed errors with the same message keys as 3 and
				// 4. Reason 7 is only logged, and any other value adds nothing.
				switch(abortReason) {
					case 1:
						abortedError = new ELMessage(abortedError, "NODEMANAGER03023", nodeIndex+"");
					break;
					case 2:
						killedError = new ELMessage(killedError, "NODEMANAGER03024", nodeIndex+"");
					break;
					case 3:
						failedWarning = new ELMessage(failedWarning, "NODEMANAGER03026", nodeIndex+"", diff+"");
					break;
					case 4:
						failedWarning = new ELMessage(failedWarning, "NODEMANAGER03025", nodeIndex+"");
					break;
					case 5:
						failedError = new ELMessage(failedError, "NODEMANAGER03026", nodeIndex+"", diff+"");
					break;
					case 6:
						failedError = new ELMessage(failedError, "NODEMANAGER03025", nodeIndex+"");
						break;
					case 7:
						logger.info("A node requested for silent restart and was restarted: "+node.getName()+", node index: "+nodeIndex);
						break;
				}
				
			}
			
			String messageKey;
			if(failedError != null) {
				logger.warning("Node "+node.getName()+" failed and was disabled.");
				// The key depends on the status's auto-discard flag.
				messageKey = status.isAutoDiscard() ? "NODEMANAGER03002" : "NODEMANAGER03027";
				eventLoader.addEvent(new ELMessage(failedError,messageKey, node.getName()), 'E',	new Date(), node.getStreamID(), node.getNodeID());
			} else if(abortedError != null) {
				logger.warning("Node "+node.getName()+" aborted and was disabled.");
				eventLoader.addEvent(new ELMessage(abortedError,"NODEMANAGER03011", node.getName()), 'E',	new Date(), node.getStreamID(), node.getNodeID());
			} else if(killedError != null) {
				logger.warning("Node "+node.getName()+" was killed.");
				eventLoader.addEvent(new ELMessage(killedError,"NODEMANAGER03012", node.getName()), 'E',	new Date(), node.getStreamID(), node.getNodeID());
			} else if(failedWarning != null) {
				// Only the failed-warning branch restamps the start time, as checkNodes does for
				// restarted nodes.
				updateNodeStartTime(node);
			
				if(node instanceof MultiNENode) {
					messageKey = "NODEMANAGER03030";
					logger.warning("Node "+node.getName()+" failed and was restarted. If the node is not able to startup, please ensure your MultiNE node's JMX port range is available.");					
				} else {
					messageKey = "NODEMANAGER03001";
					logger.warning("Node "+node.getName()+" failed and was restarted.");					
				}
				eventLoader.addEvent(new ELMessage(failedWarning,messageKey, node.getName()), 'W', new Date(), node.getStreamID(), node.getNodeID());
			} else if(hbWarning != null) {
				logger.warning("Node "+node.getName()+" has not updated its heartbeat.");
				eventLoader.addEvent(new ELMessage(hbWarning,"NODEMANAGER03021", node.getName()), 'W', new Date(), node.getStreamID(), node.getNodeID());
			}
			
		} catch (JpaSystemException e) {
			// Both catches log and return, so these database errors from the event loader do not
			// end run's pass.
			logger.log(Level.SEVERE, "Unable to add event notification due to unhandled database error.", e);
		} catch (TransactionException e) {
			logger.log(Level.WARNING, "Unable to add event notification due to unhandled database error.", e);
		}
	}

	/**
	 * Updates the node start time to the database.
	 *
	 * @param node The node to update the start time for
	 */
	private void updateNodeStartTime(ProcessNode node) {
		// The start-time update runs in its own transaction, built from transactionConfig.
		TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);

		try {
			NodeLogVO nodeLogVO = nodeDao.getNodeLog(node.getNodeID());
			nodeLogVO.setLastStartSystem(new Date());
			nodeDao.updateNodeLog(nodeLogVO);
			transactionManager.commit(transaction);
		}
		catch (DaoException e) {
			transactionManager.rollback(transaction);
			logger.log(Level.WARNING, "Unable to update node start time to the database.", e);
		}
		catch (RuntimeException e) {
			// A RuntimeException thrown by commit can leave the transaction completed, so rollback
			// is attempted only while it is still open; the exception is logged, not rethrown.
			if (!transaction.isCompleted()) {
				transactionManager.rollback(transaction);
			}
			logger.log(Level.WARNING, "Unable to update node start time to the database.", e);
		}
	}

	/**
	 * Removes the node from the monitor
	 *
	 * @param node The node to remove
	 */
	private void removeNode(ProcessNode node, boolean failed) {
		// Writes the FAILED or STOPPED state to the node log, the exec node and the node execution
		// in one transaction, then queues the node for run's removal pass. The node is queued only
		// after commit, so on a DaoException it stays monitored and is checked again on the next
		// pass.
		try {
			// This call is inside the outer try, so a TransactionException from starting the
			// transaction is logged as well.
			TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);

			try {
				String status = failed ? Node.State.FAILED.toString() : Node.State.STOPPED.toString();

				NodeLogVO nodeLog = nodeDao.getNodeLog(node.getNodeID());
				
				// The node log is updated only when its host matches this node's host; the exec
				// node and execution are updated regardless.
				if (nodeLog.getHost().equals(node.getHost())) {
					nodeLog.setStatus(status);
					nodeDao.updateNodeLog(nodeLog);
				}
				
				ExecNodeVO execNode = nodeDao.getExecNode(node.getStreamVersionID(), node.getHost(), node.getNodeVersionID());
				execNode.setStatus(status);
				nodeDao.updateExecNode(execNode);

				NodeExecutionVO execution = nodeDao.getNodeExecution(node.getExecutionID());
				execution.setStatus(status);

				// One timestamp supplies all five end-time fields, so they agree.
				DBDate time = new DBDate(new Date());

				execution.setEndTimeGMT(time.getGMT());
				execution.setEndTimeLocal(time.getLocal());
				execution.setEndTimeSystem(time.getSystem());
				execution.setEndTimeLocalTZ(time.getLocalTZ());
				execution.setEndTimeSystemTZ(time.getSystemTZ());
				nodeDao.updateNodeExecution(execution);

				transactionManager.commit(transaction);

				// Only a stopped node is disabled here; a failed node is queued without this call.
				if (!failed) {
					node.disable();
				}

				nodesToBeRemoved.add(node);
				logger.fine("Removing node " + node.getName() + " from monitoring.");
			}
			catch (DaoException e) {
				transactionManager.rollback(transaction);
				logger.log(Level.WARNING, "Couldn't update the node '" + node.getName() + "' status in database when the node was disabled.", e);
			}
			catch (RuntimeException e) {
				// The exception is rethrown after rollback. TransactionException and
				// JpaSystemException are logged by the outer catches, and any other exception
				// propagates to run.
				if (!transaction.isCompleted()) {
					transactionManager.rollback(transaction);
				}
				throw e;
			}
		}
		catch (TransactionException e) {
			logger.log(Level.SEVERE, "Couldn't update the node '" + node.getName() + "' status in database when the node was disabled.", e);
		} catch (JpaSystemException e) {
			logger.log(Level.SEVERE, "Couldn't update the node '" + node.getName() + "' status in database when the node was disabled.", e);
		}
	}

	/**
	 * Appends a description of the monitored nodes to the given buffer.
	 */
	public void toString(boolean all, StringBuffer buffer, String ind) {
		// Writes a header and one line per monitored node, each prefixed by ind; the all flag is
		// not read.
		buffer.append(ind + "All Monitored nodes:\n");

		for (int i = 0; i < nodes.size(); i++) {
			ProcessNode node = nodes.get(i);
			buffer.append(ind + "  Node ID: " + node.getNodeID() + " Node name: " + node.getName() + "\n");
		}
	}
}
