/*
 * Runs and supervises one external node process for the node manager. It lays out per-index
 * control files, writes a config file, starts the node binary with a built environment, then reads
 * its pid and renices it. After that it watches the process through a trylock helper, a heartbeat
 * file and a flag file. Stop and continue orders go into the control file, followed by SIGUSR1,
 * while kill and terminate fall back to plain signals. setFiles must run before setParameters,
 * startNode or monitoring, because those use the File and helper objects it creates. Runtime state
 * such as the pid, failure count, stop method and signalled flag lives here, and replicate copies
 * it to another executor.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.common.misc.Misc;
import com.veldetia.eventlink.core.common.misc.Signal;
import com.veldetia.eventlink.core.common.misc.SystemMessage;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLogEntrySet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class ProcessExecutorImpl implements ProcessExecutor {
	/**
	 * Passed to Graph to work out ping defaults when the user has not set them.
	 */
	private Node node;
	private long nodeID;
	private long streamID;

	private int nodeIndex;
	private int nodeCount;

	private String name;
	private String nodeBase;

	private PidFile pidFile;
	private HeartbeatFile heartbeatFile;
	/**
	 * Handed to readHeartbeat in monitor, in whatever unit HeartbeatFile expects.
	 */
	private long heartbeatTolerance;
	private FlagFile flagFile;
	private File binFile;
	private File configFile;
	private File infoFile;
	private File messageFile;
	private File controlFile;
	private File statusFile;
	/**
	 * Helper program that isAlive runs with the pid file path; an exit code of 1 means the node is
	 * alive.
	 */
	private File trylock;
	/**
	 * Written in order to the message file on a fresh start, before the nodebase messages.
	 */
	private List<String> messages = new ArrayList<String>();

	/**
	 * Set by stop and cleared by startNode; stopOK reports success only while it is true.
	 */
	protected boolean signalled;
	/**
	 * Recomputed on each readFlag call from whether the flag file reads WAITING.
	 */
	protected boolean waiting;
	/**
	 * Incremented by abort, and zeroed on a fresh start or whenever the flag file reports a
	 * processed file.
	 */
	protected int numberOfFailures;
	protected Node.StopMethod stopMethod;
	/**
	 * Stays 0 until a pid file is read; monitor treats 0 as not started, and the stop and continue
	 * writers then skip the signal.
	 */
	protected int pid = 0;

	private ControlFiles controlFiles;

	private NodeParameters params;
	private ProcessNodeDirs dirs;
	private String libPathName;
	private DefaultEnvironment defaultEnvironment;
	private TraceLog traceLog;
	private List<String> libPathEntries;
	private List<String> perlPathEntries;
	/**
	 * When true, a restart after exactly one failure logs the debug-next line.
	 */
	private boolean debugNext=true;

	/**
	 * Number of one-second polls to wait for the process to exit before escalating.
	 */
	private int maxKillWait;
	/**
	 * In seconds; startNode multiplies it by 1000 before passing it to Signal.start.
	 */
	private int maxStartWait;

	private Logger logger = Logger.getLogger(getClass().getName());

	protected static Map<String, String> flags = new HashMap<String, String>();
	/**
	 * Gives the wording for the trace line that writeStop emits for each stop keyword.
	 */
	protected static Map<String, String> stopOrders = new HashMap<String, String>();
	static {
		flags.put("END", "finished");
		flags.put("ABORT", "aborted");
		stopOrders.put("ABORT", "stop immediately");
		stopOrders.put("END", "stop after current file");
		stopOrders.put("FLUSH", "stop after current file and flush internal storages");
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public void setNodeID(long nodeID) {
		this.nodeID = nodeID;
	}

	public void setStreamID(long streamID) {
		this.streamID = streamID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNodeBase(String nodeBase) {
		this.nodeBase = nodeBase;
	}

	public void setNodeIndex(int nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	public void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	@ExcludeObfuscate
	public void setLibPathName(String libPathName) {
		this.libPathName = libPathName;
	}

	@ExcludeObfuscate
	public void setHeartbeatTolerance(long heartbeatTolerance) {
		this.heartbeatTolerance = heartbeatTolerance;
	}

	@ExcludeObfuscate
	public void setDefaultEnvironment(DefaultEnvironment defaultEnvironment) {
		this.defaultEnvironment = defaultEnvironment;
	}

	public void setLibPathEntries(List<String> libPathEntries) {
		this.libPathEntries = libPathEntries;
	}

	public void setPerlPathEntries(List<String> perlPathEntries) {
		this.perlPathEntries = perlPathEntries;
	}

	@ExcludeObfuscate
	public void setTraceLog(TraceLog traceLog) {
		this.traceLog = traceLog;
	}

	@ExcludeObfuscate
	public void setMaxKillWait(int maxKillWait) {
		this.maxKillWait = maxKillWait;
	}

	@ExcludeObfuscate
	public void setMaxStartWait(int maxStartWait) {
		this.maxStartWait = maxStartWait;
	}

	/**
	 * Stores a new NodeParameters built from the argument; setParameters and writeConfigFile add
	 * entries to, and remove entries from, that instance.
	 */
	public void setParams(NodeParameters params) {
		this.params = new NodeParameters(params);
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public void setProcessNodeDirs(ProcessNodeDirs dirs) {
		this.dirs = dirs;
	}

	@ExcludeObfuscate
	public void setTrylock(String trylock) {
		this.trylock = new File(trylock);
	}

	@Override
	public int getNodeIndex() {
		return nodeIndex;
	}

	@Override
	public int getPid() {
		return pid;
	}

	/**
	 * The argument must be a ProcessExecutorImpl, or the cast throws ClassCastException. setFiles
	 * must already have run on this executor so that controlFiles and flagFile exist.
	 */
	public void replicate(ProcessExecutor executor) {
		ProcessExecutorImpl executorImpl = (ProcessExecutorImpl) executor;

		numberOfFailures = executorImpl.numberOfFailures;
		stopMethod = executorImpl.stopMethod;
		pid = executorImpl.pid;
		signalled = executorImpl.signalled;

		controlFiles.replicate(executorImpl.controlFiles);
		flagFile.replicate(executorImpl.flagFile);
	}

	/**
	 * Rebuilds state after the manager itself restarts: the heartbeat, the pid and the control
	 * files for this index are recovered from disk.
	 */
	public void crashRecovery() {
		heartbeatFile.crashRecovery();

		try {
			// If the pid file cannot be read, the error is ignored and pid keeps its earlier
			// value, which is 0 on a fresh object.
			pid = pidFile.readPid();
		} catch (NodeException e) {
		}

		controlFiles.crashRecovery(dirs.getControlDir(nodeIndex));
	}

	public void setFiles(String streamName) {
		logger.finer("Setting file for node " + name);
		File statusDir = dirs.getStatusDir();
		// For example, stream "s1", node "parser" and index 2 give a status file named s1.parser.2
		// in the status directory.
		statusFile = new File(statusDir, streamName + "." + name + "." + nodeIndex);

		File controlDir = dirs.getControlDir(nodeIndex);
		// Every helper file sits in the control directory of this index, so parallel instances of
		// the same node never share one.
		flagFile = new FlagFile(name, new File(controlDir, "flagfile"));
		pidFile = new PidFile(name, new File(controlDir, "pidfile"));
		heartbeatFile = new HeartbeatFile(name, new File(controlDir, "heartbeat"));
		configFile = new File(controlDir, "config");
		controlFile = new File(controlDir, "control");
		infoFile = new File(controlDir, "info");
		messageFile = new File(controlDir, "messages");

		controlFiles = new ControlFiles(controlFile);

		// The executable is nodeBase resolved inside the lib directory.
		binFile = new File(dirs.getLibDir(), nodeBase);
		logger.finer("Set binary file for node " + name + " to " + binFile.getAbsolutePath());
	}

	/**
	 * Needs setFiles first, since both this method and setControlParameters read the file fields.
	 * Control file paths are added before the directory paths.
	 */
	public void setParameters() throws NodeException {
		logger.finer("Setting parameters for node " + name);
		setControlParameters();

		params.add("StatusFile", statusFile.getAbsolutePath() + "." + nodeIndex, "                ",true);
		params.add("InternalStoragePath", dirs.getStorageDir(nodeIndex).getAbsolutePath(), "                ",true);
		params.add("LogFilePath", dirs.getLogDir(nodeIndex).getAbsolutePath(), "                ",true);
		params.add("TemporaryFilePath", dirs.getTempDir(nodeIndex).getAbsolutePath(), "                ",true);
		// Counts are passed as decimal strings; for example, nodeCount 3 and nodeIndex 0 become
		// "3" and "0".
		params.add("ParallelNodes", nodeCount + "", "                ",true);
		params.add("NodeNumber", nodeIndex + "", "                ",true);
	}

	/**
	 * Kills the node.
	 */
	public void kill() {
		// Marks the flag file as killed before anything else, so a later abort call returns the
		// killed code rather than counting a failure.
		flagFile.setKilled(true);
		if (isAlive()) {
			try {
				// A failed stop write is ignored; the wait and terminate still run.
				writeStop(Node.StopMethod.ABORT);
			} catch (NodeException e) {
			}

			// Waits up to maxKillWait seconds for the node to act on the ABORT order, and
			// terminate then escalates to signals.
			for (int i = 0; i < maxKillWait; ++i) {
				if (!isAlive()) {
					break;
				}
				Misc.sleep(1000);
			}

			terminate();
		}
	}

	public int abort(int failureLimit) {
		// Checks the restart, killed and aborted flags in that order, and only the last two
		// branches count a failure. For example, with failureLimit 3 and two earlier failures, a
		// dead process pushes the count to 3 and returns 6; a failureLimit of 0 never reaches
		// codes 5 or 6.
		if (flagFile.restarted()) {
			traceLog.log("Node '" + name + "' (Node ID: " + nodeID + ", index: " + nodeIndex + ") requested silent restart.", streamID, nodeID, "L");
			return 7;
		} else if (flagFile.killed()) {
			return 2;
		} else if (flagFile.aborted()) {
			return 1;
		} else if (isAlive()) {
			// A process that is still alive is terminated before the failure is counted.
			terminate();
			numberOfFailures++;
			if (numberOfFailures >= failureLimit && failureLimit > 0) {
				return 5;
			} else {
				return 3;
			}
		} else {
			numberOfFailures++;
			if (numberOfFailures >= failureLimit && failureLimit > 0) {
				return 6;
			} else {
				return 4;
			}
		}
	}

	/**
	 * Terminates the node.
	 */
	public void terminate() {
		if (isAlive()) {
			// SIGTERM first, SIGKILL if the process is still alive after the wait
			Signal.signal(15, pid);
			// The loop checks isAlive before each sleep, so a process that exits at once costs no
			// wait.
			for (int i = 0; i < maxKillWait; ++i) {
				if (!isAlive()) {
					break;
				}
				Misc.sleep(1000);
			}

			if (isAlive()) {
				Signal.signal(9, pid);
			}
		}
	}

	public void stop(Node.StopMethod method) throws NodeException {
		logger.finest("Stoping node " + name + " index " + nodeIndex + " pid " + pid);
		// Records the method and the signalled flag before writing, so stopOK can judge the
		// outcome even if writeStop throws.
		stopMethod = method;
		signalled = true;
		writeStop(method);
	}

	/**
	 * Continues the execution of node
	 * 
	 * @throws NodeException if control file update failed
	 */
	public void continueExecution() throws NodeException {
		logger.finest("Continuing node " + name + " index " + nodeIndex + " pid " + pid);
		writeContinue();
	}

	public int getNumberOfFailures() {
		return numberOfFailures;
	}

	public File getInfoFile() {
		return infoFile;
	}

	@Override
	public int monitor() {
		logger.finest("Monitoring node " + name + " index " + nodeIndex + " pid " + pid);
		boolean running = true;
		boolean alive = true;

		// Returns 0 without reading any file while no pid is known.
		if (pid == 0) {
			return 0;
		}

		// Checks the OS pid first; a stale heartbeat falls back to the trylock check. A dead
		// process leaves running true, so it yields 2, or 6 if the flag reads WAITING. A live
		// process with a stale heartbeat, a trylock exit of 1 and WAITING yields 1|4 = 5.
		if (Signal.isAlive(pid)) {
			running = heartbeatFile.readHeartbeat(heartbeatTolerance);
			if (!running) {
				alive = isAlive();
			}
		} else {
			logger.finer("Node " + name + " index " + nodeIndex + " is not alive.");
			alive = false;
		}

		// Must run on every call, because it refreshes waiting and may reset numberOfFailures.
		readFlag();

		// bit 1: alive, bit 2: running, bit 4: waiting
		int condition = 0;
		if (alive) {
			condition = 1;
		}
		if (running) {
			condition |= 2;
		}
		if (waiting) {
			condition |= 4;
		}

		return condition;
	}

	/**
	 * Tells whether the node was stopped as ordered. An ABORT order always counts as OK; any other
	 * order counts as OK only if the flag file shows that the node has ended.
	 */
	public boolean stopOK() {
		boolean ok = false;

		if (signalled) {
			if (stopMethod != Node.StopMethod.ABORT) {
				if (flagFile.ended()) {
					ok = true;
				} else {
					ok = false;
				}
			} else {
				ok = true;
			}
		} else {
			ok = false;
		}

		return ok;
	}

	/**
	 * Restarts the node.
	 * 
	 * @throws NodeException if the node could not be started or the stop order could not be sent
	 */
	public void restart(String priority) throws NodeException {
		// startNode clears stopMethod, so the old value is saved first. The previous stop order is
		// reissued after the relaunch so a node that was stopping keeps stopping.
		Node.StopMethod oldStopMethod = stopMethod;
		// The restart path never reads the file list, so an empty one is enough.
		startNode(true, new ArrayList<DBStruct>(), priority);
		if (oldStopMethod != null) {
			stop(oldStopMethod);
			stopMethod = oldStopMethod;
		}
	}

	/**
	 * Starts the node.
	 * 
	 * @throws NodeException if application start has failed, or application was unable to write the pid file
	 */
	public void startNode(boolean restart, List<DBStruct> fileInfos, String priority) throws NodeException {
		// A fresh start cleans the bin directory and resets failures, while a restart keeps the
		// failure count and the message file. Trace lines collect in log and are flushed to
		// traceLog exactly once on every exit path.
		if (restart) {
			logger.fine("Restarting node " + name);
		} else {
			logger.fine("Starting node " + name);
		}

		TraceLogEntrySet log = new TraceLogEntrySet();
		log.log("----[" + name + "]----", streamID, nodeID, "L");
		if (restart) {
            log.log("Restarting node '" + name + "' (Node ID: " + nodeID + ")", streamID, nodeID, "L");
			// Uses the count left by abort: exactly 1 with debugNext logs the debug line, 1
			// without it logs nothing, and any other count logs the discard line.
			if (numberOfFailures == 1 ) {
			    if (debugNext) {
		            log.log("Restarting with debug next flag.", streamID, nodeID, "L");		                
		        }
			} else {
	            log.log("Restarting with discard next flag.", streamID, nodeID, "L");             
			}
		} else {
            log.log("Starting node '" + name + "' (Node ID: " + nodeID + ", index: " + nodeIndex + ")", streamID, nodeID, "L");

			Set<String> filesToSave = new HashSet<String>();
			for (int i = 0; i < fileInfos.size(); i++) {
				DBStruct fileInfo = fileInfos.get(i);

				String fileName = fileInfo.getString("FileName");

				filesToSave.add(fileName);

				if (fileInfo.getBoolean("Existed")) {
					if (fileInfo.getBoolean("HashFailed")) {
						log.log("File '" + fileName + "' existed but hash match failed (checksum of the file: '" + fileInfo.getString("OldCheckSum")
								+ "', checksum in DB: '" + fileInfo.getString("NewCheckSum") + "'.", streamID, nodeID, "L");
					} else {
						log.log("File '" + fileName + "' already existed.", streamID, nodeID, "L");
					}
				} else {
					log.log("File '" + fileName + "' did not exist and was loaded from the DB.", streamID, nodeID, "L");
				}
			}

			// Deletes every bin-directory file not named in fileInfos and traces each deletion.
			List<String> deletedFiles = FileOperations.cleanDirectory(dirs.getBinDir(), filesToSave);
			for (String fileName : deletedFiles) {
				log.log("File '" + fileName + "' was deleted.", streamID, nodeID, "L");
			}
			numberOfFailures = 0;
		}
		// Clears the previous run's stop state and files so monitor and stopOK cannot read stale
		// results.
		signalled = false;
		flagFile.reset();
		stopMethod = null;
		flagFile.delete();
		configFile.delete();
		heartbeatFile.delete();
		statusFile.delete();
		infoFile.delete();
		controlFiles.delete(dirs.getControlDir(nodeIndex));
		if (!restart) {
			messageFile.delete();
			try {
				writeMessages();
			} catch (NodeException e) {
				throw e;
			}
		}

		writeConfigFile();

		// The quotes become part of the name argument itself; for a node "parser" the traced
		// command reads <bin> -n "parser" -d -c <config>.
		String[] command = new String[6];
		command[0] = binFile.getAbsolutePath();
		command[1] = "-n";
		command[2] = "\"" + name + "\"";
		command[3] = "-d";
		command[4] = "-c";
		command[5] = configFile.getAbsolutePath();
		String cmd = StringUtil.join(command, " ");

		log.log("Command was: " + cmd, streamID, nodeID, "L");

		params.createTraceLog(log, streamID, nodeID);

		NodeEnvironment nodeEnvironment = new NodeEnvironment();
		nodeEnvironment.setLibPathName(libPathName);
		nodeEnvironment.setDefaultEnvironment(defaultEnvironment);
		// params fills the environment first; the bin directory is then added to the library and
		// Perl paths.
		params.getEnvironment(nodeEnvironment);

		nodeEnvironment.addLibPath(dirs.getBinDir().getAbsolutePath(), libPathEntries);
		nodeEnvironment.addPerlPath(dirs.getBinDir().getAbsolutePath(), perlPathEntries);

		nodeEnvironment.createTraceLog(log, streamID, nodeID);

		int returnValue = -1;
		try {
			// For example, a maxStartWait of 30 passes 30000 to Signal.start.
			returnValue = Signal.start(command, nodeEnvironment.getEnvironment(), maxStartWait * 1000);
		} catch (ELException e) {
			log.log("-------------------------------------------------------", streamID, nodeID, "L");
			traceLog.log(log);
			throw new NodeException(new ELMessage(e.getMsg(), "NODEMANAGER02023"));
		}

		// Codes 1, 2 and 42 each map to their own error after the trace is flushed; any other
		// value goes on to the pid read.
		if (returnValue == 1) {
			log.log("-------------------------------------------------------", streamID, nodeID, "L");
			traceLog.log(log);
			throw new NodeException(new ELMessage("NODEMANAGER02012", name));
		} else if (returnValue == 2) {
			log.log("-------------------------------------------------------", streamID, nodeID, "L");
			traceLog.log(log);
			throw new NodeException(new ELMessage("NODEMANAGER02013", name));
		} else if (returnValue == 42) {
			log.log("-------------------------------------------------------", streamID, nodeID, "L");
			traceLog.log(log);
			throw new NodeException(new ELMessage("NODEMANAGER02035", name));
		}

		try {
			// The pid is read only after the start call returns; on failure, the trace is flushed
			// and the exception rethrown.
			pid = pidFile.readPid();
		} catch (NodeException e) {
			log.log("-------------------------------------------------------", streamID, nodeID, "L");
			traceLog.log(log);

			throw e;
		}

		// A failed renice is only logged and does not stop the node; the finally block flushes the
		// trace once.
		try {
			command = new String[5];
			command[0] = "renice";
			command[1] = "-n";
			command[2] = priority;
			command[3] = "-p";
			command[4] = pid + "";

			Signal.start(command);
		} catch (ELException e) {
			log.log("Setting the priority of node '" + name + "' (pid " + pid + ") failed: " + e, streamID, nodeID, "L");
			logger.warning("Setting the priority of node '" + name + "' (pid " + pid + ") failed: " + e);
		} finally {
			log.log("-------------------------------------------------------", streamID, nodeID, "L");
			traceLog.log(log);
		}
	}

	private void writeConfigFile() throws NodeException {
		logger.config("Writing the config file '" + configFile + "'...");
		// Generated ping values exist in params only while the file is written, so the next write
		// generates them again.
		PingParameters pingParameters = setPingParameters();
		params.write(configFile);
		unsetPingParameters(pingParameters);
		logger.config("... The config file is written.");
	}

	private PingParameters setPingParameters() throws NodeException {
		PingParameters pingParameters = new PingParameters();

		// The hop limit is resolved first, because the generated response count uses its value,
		// whether the user set it or it was generated.
		getPingParameterTo(pingParameters.hoplimit, "PingHopLimit");
		getPingParameterTo(pingParameters.responseCount, "PingResponseCount");

		if (!pingParameters.hoplimit.isDefinedByUser) {
			logger.config("[ping] Generating the ping hoplimit...");
			pingParameters.hoplimit.value = Graph.getPingHoplimit(node);
			params.add("PingHopLimit", Integer.toString(pingParameters.hoplimit.value), "                ", true);
		}

		if (!pingParameters.responseCount.isDefinedByUser) {
			logger.config("[ping] Generating the ping response count...");
			pingParameters.responseCount.value = Graph.getPingResponseCount(node, pingParameters.hoplimit.value);
			params.add("PingResponseCount", Integer.toString(pingParameters.responseCount.value), "                ",true);
		}

		return pingParameters;
	}

	private void unsetPingParameters(PingParameters pingParameters) {
		if (!pingParameters.hoplimit.isDefinedByUser) {
			params.remove("PingHopLimit");
		}

		if (!pingParameters.responseCount.isDefinedByUser) {
			params.remove("PingResponseCount");
		}
	}

	private void getPingParameterTo(PingParameter dst, String parameterName) throws NodeException {
		// An application parameter wins over an internal one. An empty application value counts as
		// unset and gets generated. An unparsable value counts as user-defined with value 0, so
		// "abc" gives 0, nothing is generated, and nothing is removed later.
		dst.value = -1;
		dst.isDefinedByUser = false;

		String value;
		if (params.isApplicationParameterExistent(parameterName)) {
			value = params.getApplicationParameterValue(parameterName);
			logger.config("[ping] The application parameter '" + parameterName + "' exists: '" + value + "'");

			if (value.length() <= 0) {
				logger.config("[ping] The parameter '" + parameterName + "' is empty; the value will be generated.");
				return;
			}
		} else if (params.isInternalParameterExistent(parameterName)) {
			value = params.getInternalParameterValue(parameterName);
			logger.config("[ping] The internal parameter '" + parameterName + "' exists: '" + value + "'");
		} else {
			logger.config("[ping] The parameter '" + parameterName + "' is not existent.");
			return;
		}

		dst.isDefinedByUser = true;
		try {
			dst.value = Integer.parseInt(value);
		} catch (Exception e) {
			dst.value = 0;

			logger.warning("[ping] ERROR: Illegal value '" + value + "' for the parameter '" + parameterName + "'; 0 will be used.");
		}
	}

	@Override
	public long getRealHeartbeat() {
		return heartbeatFile.getRealHeartbeat();
	}

	@Override
	public ControlFiles getControlFiles() {
		return controlFiles;
	}

	private void readFlag() {
		String value = flagFile.readFlag();

		// Resets waiting on every read, so it is true only while the current flag value is
		// WAITING.
		waiting = false;

		logger.finer("Reading value from flag file for node " + name + " value is '" + value + "'");

		// A successfully processed file clears the failure count, so only consecutive failures
		// reach the limit in abort.
		if (flagFile.fileOk()) {
			numberOfFailures = 0;
		}

		if (value != null) {
			// A null value means no flag was read. Any value other than FILEOK, RESTART or WAITING
			// is traced as an exit status.
			if (!value.equals("FILEOK") && !value.equals("RESTART") && !value.equals("WAITING")) {
				traceLog.log("Node '" + name + "' (Node ID: " + nodeID + ", index: " + nodeIndex + ") exited with status '" + flags.get(value) + "' (Real value: " + value
						+ ").", streamID, nodeID, "L");
			}

			if (value.equals("WAITING")) {
				waiting = true;
			}
		}
	}

	private void writeStop(Node.StopMethod method) throws NodeException {
		String message = "";

		// Any method not matched here, including ABORT and null, writes ABORT.
		if (method == Node.StopMethod.END) {
			message = "END";
		} else if (method == Node.StopMethod.FLUSH) {
			message = "FLUSH";
		} else if (method == Node.StopMethod.SHUTDOWN) {
			message = "SHUTDOWN";
		} else if (method == Node.StopMethod.SHUTDOWN_FLUSH) {
			message = "SHUTDOWN_FLUSH";
		} else {
			message = "ABORT";
		}

		// The order is written before SIGUSR1 is sent, so the process finds it in the control file
		// when it handles the signal.
		controlFiles.writeMessage(message);

		traceLog.log(
				"Sent '" + stopOrders.get(message) + "' (Real value '" + message + "') command to node '" + name + "' (Node ID: " + nodeID + ", index: " + nodeIndex + ").",
				streamID, nodeID, "L");

		int processID = getPid();

		if (processID > 0) {
			Signal.signalName("SIGUSR1", processID);
			traceLog.log("Sent signal SIGUSR1 to UNIX PID " + processID + " for node stopping.", streamID, nodeID, "L");
		}
	}

	private void writeContinue() throws NodeException {
		String message = "CONTINUE";

		// Uses the same write-then-signal order as writeStop; no signal is sent while pid is 0.
		controlFiles.writeMessage(message);

		traceLog.log("Sent '" + message + "' command to node '" + name + "' (Node ID: " + nodeID + ", index: " + nodeIndex + ").", streamID, nodeID, "L");

		int processID = getPid();

		if (processID > 0) {
			Signal.signalName("SIGUSR1", processID);
			traceLog.log("Sent signal SIGUSR1 to UNIX PID " + processID + " for node continue.", streamID, nodeID, "L");
		}
	}

	private void writeMessages() throws NodeException {
		try {
			// Overwrites the message file: configured messages come first, then nodebase messages,
			// each written through toString with no separator added.
			FileWriter writer = new FileWriter(messageFile);

			for (int i = 0; i < messages.size(); ++i) {
				Object msg = messages.get(i);
				writer.write(msg.toString());
			}

			// we need to add nodebase messages to the end of messagefile
			List<SystemMessage> nbMessages = Messages.getNodebaseMessages();

			for (SystemMessage msg : nbMessages) {
				writer.write(msg.toString());
			}

			writer.close();
		} catch (IOException e) {
			throw new NodeException(new ELMessage("NODEMANAGER02004", e.getMessage()));
		}
	}

	private void setControlParameters() throws NodeException {
		logger.finer("Setting control parameters for node " + name);
		// These paths come from the files set up in setFiles, which must run first.
		params.add("AuditFilePath", dirs.getAuditDir(nodeIndex).getAbsolutePath(), "                ",true);
		params.add("PidFile", pidFile.getAbsolutePath(), "                ",true);
		params.add("FlagFile", flagFile.getAbsolutePath(), "                ",true);
		params.add("ControlFile", controlFile.getAbsolutePath(), "                ",true);
		params.add("HeartbeatFile", heartbeatFile.getAbsolutePath(), "                ",true);
		params.add("InfoFile", infoFile.getAbsolutePath(), "                ",true);
		params.add("MessageFile", messageFile.getAbsolutePath(), "                ",true);
	}

	private boolean isAlive() {
		// Runs the trylock helper on the pid file. Only an exit code of 1 counts as alive; a
		// failed launch leaves ret at 0, which reads as not alive.
		String[] command = { trylock.getAbsolutePath(), pidFile.getAbsolutePath() };

		int ret = 0;

		try {
			ret = Signal.start(command);
			logger.log(Level.FINE, "Execution of '" + command[0] + " " + command[1] + "' returned: " + ret);
		} catch (ELException e) {
			logger.log(Level.WARNING, "Execution of '" + command[0] + " " + command[1] + "' failed.", e);
		}

		switch (ret) {
		case 1:
			return true;
		default:
			return false;
		}
	}

    /**
     * Read only on restart, when exactly one failure has been counted.
     */
    public void setDebugNext(boolean debugNext) {
        this.debugNext = debugNext;
    }
}
