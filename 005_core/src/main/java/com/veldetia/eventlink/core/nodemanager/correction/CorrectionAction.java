package com.veldetia.eventlink.core.nodemanager.correction;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsage;
import com.veldetia.eventlink.core.nodemanager.misc.DiskUsageException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;
import com.veldetia.eventlink.core.nodemanager.service.CorrectionService;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedFileSearcher;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorage;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageRoot;
import com.veldetia.eventlink.core.nodemanager.storage.StorageException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents one correction action request.
 */
@ExcludeObfuscate
public class CorrectionAction implements Runnable {

	private static final Logger logger = Logger.getLogger(CorrectionAction.class.getName());
	// Configuration values
	private HostDirectoryConfig hostDirectoryConfig;
	private RejectedStorageRoot rejectedStorageRoot;
	private CorrectionActionFactory actionFactory;
	private String eventLinkHome;
	private File storageRoot;
	private File offlineRoot;
	// Values given by the call
	private long streamId;
	private long nodeId;
	private String storage;
	private long correctionId;
	private long executionId = 0;
	private int diagLvl;
	private List<String> timeSlots;
	private List<String> files;
	private String status = "";
	private String message;
	private boolean abort = false;
	private boolean commit = false;
	private boolean revert = false;
	private boolean correctionFailed = false;
	private boolean testMode = false;
	// Objects that represent the different parts of the correction process
	private CorrectionFiles correctionFiles = null;
	private CorrectionEnvironment environment = null;
	private RejectedStorage storageDir = null;
	// Utilities
	private RejectedFileSearcher rejectedFileSearcher;
	private CorrectionService correctionService;
	// Statistics
	private int filesCorrected = 0;
	// Running correction process, destroyed on abort
	private Process p;

	private long startSlotTime = -1;
	private long endSlotTime = -1;

	/**
	 * 'Enumeration' for correction action status.
	 */
	public static String STATE_NOTSTARTED = "NOTSTARTED";
	public static String STATE_PROCESSING = "PROCESSING";
	public static String STATE_WAITING = "WAITING";
	public static String STATE_ABORTING = "ABORTING";
	public static String STATE_FAILEDABORTING = "FAILEDABORTING";
	public static String STATE_COMMITTING = "COMMITTING";
	public static String STATE_REVERTING = "REVERTING";
	public static String STATE_COMPLETE = "COMPLETE";
	public static String STATE_ABORTED = "ABORTED";
	public static String STATE_FAILED = "FAILED";
	public static String STATE_SCHEDULED = "SCHEDULED";

	/**
	 * Initializes the action.
	 */
	public void init() {
		storageRoot = rejectedStorageRoot.getNode(nodeId).getDir().getParentFile();
		offlineRoot = new File(hostDirectoryConfig.getOfflineRoot());
	}

	/**
	 * Sets the host directory configuration.
	 *
	 * @param hostDirectoryConfig Configuration
	 */
	@ExcludeObfuscate
	public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
		this.hostDirectoryConfig = hostDirectoryConfig;
	}

	/**
	 * Sets the rejected storage root.
	 *
	 * @param rejectedStorageRoot Root for rejected storages
	 */
	@ExcludeObfuscate
	public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) {
		this.rejectedStorageRoot = rejectedStorageRoot;
	}

	/**
	 * Sets rejected file searcher.
	 *
	 * @param rejectedFileSearcher Rejected file searcher
	 */
	@ExcludeObfuscate
	public void setRejectedFileSearcher(RejectedFileSearcher rejectedFileSearcher) {
		this.rejectedFileSearcher = rejectedFileSearcher;
	}

	/**
	 * Sets the action factory.
	 *
	 * @param actionFactory New action factory for the correction action
	 */
	@ExcludeObfuscate
	public void setActionFactory(CorrectionActionFactory actionFactory) {
		this.actionFactory = actionFactory;
	}

	/**
	 * Sets the correction service.
	 *
	 * @param correctionService New correction service
	 */
	@ExcludeObfuscate
	public void setCorrectionService(CorrectionService correctionService) {
		this.correctionService = correctionService;
	}

	/**
	 * Sets the eventlink home directory.
	 *
	 * @param dir Directory to be used as the eventlink home
	 */
	@ExcludeObfuscate
	public void setEventLinkHome(String dir) {
		this.eventLinkHome = dir;
	}

	/**
	 * Sets the stream ID.
	 *
	 * @param streamId Stream ID
	 */
	public void setStreamID(long streamId) {
		this.streamId = streamId;
	}

	/**
	 * Sets the Node ID.
	 *
	 * @param nodeId Node ID
	 */
	public void setNodeID(long nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * Sets the storage name.
	 *
	 * @param storage Storage name
	 */
	public void setStorage(String storage) {
		this.storage = storage;
	}

	/**
	 * Sets the execution ID for this correction.
	 *
	 * @param executionId The execution ID
	 */
	public void setExecutionId(long executionId) {
		this.executionId = executionId;
	}

	/**
	 * Sets the diagnosis level for the correction.
	 *
	 * @param diagLvl Diagnosis level
	 */
	public void setDiagLvl(int diagLvl) {
		this.diagLvl = diagLvl;
	}

	/**
	 * Sets the time slots to be included in the correction.
	 *
	 * @param timeSlots A list of time slots in correction format
	 */
	public void setTimeSlots(List<String> timeSlots) {
		this.timeSlots = timeSlots;
	}

	/**
	 * Sets the files to be included in the correction.
	 *
	 * @param files A list of file names
	 */
	public void setFiles(List<String> files) {
		this.files = files;
	}

	/**
	 * Sets the start time slot for the correction
	 *
	 * @param startSlotTime A time slot in correction format.
	 */
	public void setStartSlotTime(long startSlotTime) {
		this.startSlotTime = startSlotTime;
	}

	/**
	 * Sets the end time slot for the correction
	 *
	 * @param endSlotTime A time slot in correction format.
	 */
	public void setEndSlotTime(long endSlotTime) {
		this.endSlotTime = endSlotTime;
	}

	/**
	 * Enables/disables automatic commit for the correction
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * Starts the correction action
	 */
	public void start() {
		Thread thread = new Thread(this, "CorrectionAction_" + executionId);
		thread.start();
	}

	/**
	 * Thread runnable that runs the correction. The status strings propagated in the code is the same
	 * that is used by the backend database; if the string is changed, the database must be updated accordingly.
	 */
	@Override
	public void run() {
		storageDir = rejectedStorageRoot.getDir(nodeId, storage);
		// If correction rule ID is not set, try to load it with the execution ID
		if (correctionId == 0) {
			try {
				correctionId = correctionService.loadCorrectionRuleId(executionId);
				if (correctionId == 0) {
					logger.log(Level.WARNING, "There is no CorrectionRuleID for ExecutionID: " + executionId);
					setStatus(STATE_FAILED, "There is no CorrectionRuleID for given ExecutionID");
					return;
				}
			} catch (DBException e) {
				logger.log(Level.WARNING, "Unable to to CorrectionRuleID from the database: " + e.toString());
				setStatus(STATE_FAILED, "Unable to get CorrectionRuleID");
				return;
			}
		}

		// If status is not set, the correction is started now. If correction is performed, the status must be obtained before.
		if (status.equals("")) {
			// Fetch status from database
			try {
				status = correctionService.loadCorrectionState(executionId);
			} catch (DBException e) {
				logger.log(Level.WARNING, "Unable to to correction state from the database: " + e.toString());
				setStatus(STATE_FAILED, "Unable to to correction state");
				return;
			}
		}

		// Check if commit is requested. If so, run commitAction and exit.
		if (commit) {
			commitAction();
			return;
		}

		// Check if revert is requested. If so, run revertAction and exit
		if (revert) {
			revertAction();
			return;
		}

		// Add a new correction action to the action pool. Fails if ID already exists
		if (!addAction()) {
			return;
		}

		// Check that the storage exists
		if (storageDir == null) {
			logger.log(Level.WARNING, "Unable to correct, There is no storage '" + storage + "'");
			setStatus(STATE_FAILED, "There is no storage");
			return;
		}

		// Check that the execution is in correct state
		if (!status.equals(STATE_NOTSTARTED)) {
			logger.log(Level.WARNING, "Unable to correct, status for execution '" + executionId + "' is '" + status + "'");
			setStatus(STATE_FAILED, "Execution status is not NOT_STARTED");
			return;
		}

		// Lock the storage
		try {
			logger.log(Level.FINEST, "Locking storage (" + storage + ") for correction");
			storageDir.lock(RejectedStorage.LOCK_CORRECTION);
		} catch (StorageException e) {
			logger.log(Level.WARNING, "Unable to correct, storage is locked.");
			setStatus(STATE_FAILED, "Storage is locked");
			return;
		}

		// Create the file list and create correction environment
		setStatus(STATE_PROCESSING, "Analysing");
		environment = new CorrectionEnvironment(storageRoot, nodeId, storage, correctionId, diagLvl);
		environment.setCorrectionService(correctionService);
		// Choose the file selection by slot range, time slots or explicit files
		if (timeSlots == null) {
			// Offline copies for this run go into a subdirectory named by the execution id under
			// the offline root.
			correctionFiles = new CorrectionFiles(rejectedStorageRoot, new File(offlineRoot, "" + executionId), streamId, nodeId, storage, startSlotTime, endSlotTime);
		} else if (files == null) {
			correctionFiles = new CorrectionFiles(rejectedStorageRoot, new File(offlineRoot, "" + executionId), streamId, nodeId, storage, timeSlots);
		} else {
			correctionFiles = new CorrectionFiles(rejectedStorageRoot, new File(offlineRoot, "" + executionId), streamId, nodeId, storage, timeSlots, files);
		}
		correctionFiles.setRejectedFileSearcher(rejectedFileSearcher);
		try {
			logger.log(Level.FINEST, "Creating the list of files to be corrected.");
			correctionFiles.createList(false);
			correctionFiles.createDirectories();
		} catch (CorrectionException e) {
			logger.log(Level.WARNING, "Unable to create list of files to be corrected: " + e.toString());
			releaseStorageLock();
			setStatus(STATE_FAILED, "Unable to create filelist");
			return;
		}

		// Create environment after the file list has been created
		try {
			logger.log(Level.FINEST, "Creating the correction environment");
			environment.createEnvironment();
		} catch (CorrectionException e) {
			logger.log(Level.WARNING, "Creating the environment failed.");
			releaseStorageLock();
			setStatus(STATE_FAILED, "Unable to create environment");
			return;
		}

		// Calling correction
		if (!correctAction()) {
			return;
		}

		// Check if abort is called. If so, abort the correction.
		if (isAbort()) {
			abortAction();
			return;
		}

		setStatus(STATE_WAITING, "Everything is corrected.");

		// Without auto-commit the action stays WAITING until commit() or revert() is called.
		if (autoCommit) {
			commitAction();
		}
	}

	/**
	 * The correction can be aborted if the status is 'PROCESSING' and the abort has been not been set earlier.
	 * Abort can be called multiple times, but setting the 'abort'-parameter must be done only once.
	 *
	 * @throws CorrectionException If the status does not allow aborting or abort has already been called
	 */
	public synchronized void abort() throws CorrectionException {
		if (status.equals(STATE_PROCESSING) && !abort) {
			abort = true;
			logger.log(Level.FINEST, "CorrectionAction abort called for node (" + nodeId + "), storage (" + storage + ")");

			// Stop the running correction process
			if (p != null) {
				p.destroy();
			}
		} else {
			logger.log(Level.WARNING, "CorrectionAction abort was called, but status (" + status + ") did not allow it.");
			throw new CorrectionException(new ELMessage("NODEMANAGER10016", status));
		}
	}

	/**
	 * Commiting means that correction did well and we want to proceed with it.
	 * The correction can be commited only once and the status allows this action.
	 * Commit starts the commit thread, so it must be called before generating response.
	 *
	 * @return True, if the commit was successful
	 */
	public boolean commit() {
		if (status.equals(STATE_WAITING) && !commit) {
			commit = true;
		} else {
			logger.log(Level.WARNING, "Unable to commit correction, status (" + status + ") doesn't allow it, or commit has been called.");
			return false;
		}
		// Running the thread
		start();
		return true;
	}

	/**
	 * Reverts the correction.
	 * Revert can be called only once and only under spesific status
	 * Revert starts the commit thread, so it must be called before generating response
	 *
	 * @return True, if the revert was successful
	 */
	public boolean revert() {
		if (status.equals(STATE_WAITING) && !revert) {
			revert = true;
		} else {
			logger.log(Level.WARNING, "Unable to revert correction, status (" + status + ") doesn't allow it");
			return false;
		}
		// Running the thread
		start();
		return true;
	}

	/**
	 * Checks is the abort action has been called for this correction
	 *
	 * @return True, if abort has been called
	 */
	public boolean isAbort() {
		return abort;
	}

	/**
	 * Fetches statistics
	 *
	 * @return Returns the status with all values set
	 */
	public ORIStruct getStatus() {
		// With no file list yet, the statistics start from an empty structure, so only the
		// counters, status and disk usage are reported.
		ORIStruct stats = new ORIStruct();
		if (correctionFiles != null) {
			stats = correctionFiles.getStatus();
		}
		stats.setString("filescorrected", Integer.toString(filesCorrected));
		stats.setString("status", status);
		stats.setString("message", message);
		try {
			// Add storage disk dir usage
			RejectedStorage rejectedStorage = rejectedStorageRoot.getDir(nodeId, storage);
			if (rejectedStorage != null) {
				File storageDir = rejectedStorage.getDir();
				DiskUsage storageDirDiskUsage = new DiskUsage(storageDir.getAbsolutePath());
				// Read disk usage
				long free = storageDirDiskUsage.getUsableSpace();
				long used = storageDirDiskUsage.getUsedSpace();
				long capacity = storageDirDiskUsage.getCapacity();
				stats.setString("storagefree", Long.toString(free));
				stats.setString("storageused", Long.toString(used));
				stats.setString("storagecapacity", Long.toString(capacity));
			}

			// Add offline directory usage
			DiskUsage offlineDiskUsage = new DiskUsage(offlineRoot.getAbsolutePath());
			// Read usage from disk
			long offlineFree = offlineDiskUsage.getUsableSpace();
			long offlineUsed = offlineDiskUsage.getUsedSpace();
			long offlineCapacity = offlineDiskUsage.getCapacity();

			stats.setString("offlinefree", Long.toString(offlineFree));
			stats.setString("offlineused", Long.toString(offlineUsed));
			stats.setString("offlinecapacity", Long.toString(offlineCapacity));
		} catch (DiskUsageException e) {
			logger.log(Level.WARNING, "Invalid file store name: " + e.toString());
		}
		return stats;
	}

	/**
	 * Sets the status and the status message.
	 * After setting the status value, it must be stored to the database
	 *
	 * @param status Correction state
	 * @param message Message
	 */
	public void setStatus(String status, String message) {
		this.status = status;
		this.message = message;
		try {
			correctionService.updateCorrectionState(executionId, status);
		} catch (DBException e) {
			logger.log(Level.WARNING, "Error when saving correction state: " + e.toString());
		}
	}

	/**
	 * Handles correction crash. The crash recovery must be done before new correction action is
	 * performed.
	 */
	public void crashRecovery() {
		logger.log(Level.FINEST, "Running correction crash recovery");
		try {
			executionId = correctionService.crashRecovery(streamId, nodeId, storage);
			logger.log(Level.FINEST, "Execution ID for crash recovery is " + executionId);
			// If something to recover, run correction recovery
			if (executionId != 0) {
				// Obtain status
				String state = correctionService.loadCorrectionState(executionId);
				logger.log(Level.FINEST, "Correction state for crashrecovery is '" + state + "'");
				// Register the action and rebuild its environment and file list
				actionFactory.putAction(executionId, this);
				storageDir = rejectedStorageRoot.getDir(nodeId, storage);
				environment = new CorrectionEnvironment(storageRoot, nodeId, storage, correctionService.loadCorrectionRuleId(executionId));
				correctionFiles = new CorrectionFiles(rejectedStorageRoot, new File(offlineRoot, "" + executionId), streamId, nodeId, storage);
				correctionFiles.setRejectedFileSearcher(rejectedFileSearcher);
				correctionFiles.createList(true);
				// The recovered state is written back before the handlers run, because each
				// handler decides by the correctionFailed flag and then moves on to its own
				// states.
				setStatus(state, "Crash recovery");
				if (state.equals(STATE_PROCESSING) || state.equals(STATE_ABORTING)) {
					// Correction must be aborted
					abortAction();
				} else if (state.equals(STATE_FAILEDABORTING)) {
					correctionFailed = true;
					abortAction();
				} else if (state.equals(STATE_COMMITTING)) {
					// Correction must commit
					commitAction();
				} else if (state.equals(STATE_REVERTING)) {
					// Correction must be reverted
					revertAction();
				}
			}
		} catch (DBException e) {
			logger.log(Level.WARNING, "Crash recovery database error: " + e.toString());
		}
	}

	/**
	 * Sets test mode on, which means that environments are not removed after finished.
	 */
	public void setTestMode() {
		testMode = true;
	}

	/**
	 * Fetches the correction for the download
	 *
	 * @param slot Timeslot of the corrected file
	 * @param correctedID Corrected ID (In correction this is RECORDOFFSET)
	 * @param offset Offset in the correction file. This value should be given always in correction
	 * format hex.
	 * @param length Length of the data to be read. This value should be given always in correction
	 * format hex.
	 * @return Returns the file where the correction is stored to, or null if status is not 'WAITING'
	 * @throws CorrectionException If fetching the corrected file fails
	 */
	public File getCorrectedFile(String slot, String correctedID, String offset, String length, File temporaryDir) throws CorrectionException {
		if (status.equals(STATE_WAITING)) {
			return correctionFiles.getCorrectedFile(slot, correctedID, offset, length, temporaryDir);
		} else {
			return null;
		}
	}

	/**
	 * Adds a new action to the action pool
	 *
	 * @return Returns true, if adding action succeeds.
	 */
	private synchronized boolean addAction() {
		if (actionFactory.getAction(executionId) != null) {
			logger.log(Level.WARNING, "There is already action with id " + executionId);
			return false;
		}
		actionFactory.putAction(executionId, this);
		return true;
	}

	private String getInputFileName(List<String> uniqueFileNameList, String fileMatchPrefix) {

		Iterator<String> listIter = uniqueFileNameList.iterator();
		String inputFileName = "";
		// Each list entry has the form "uniqueName|inputPath", as built in correctAction. The
		// first entry that starts with the prefix is chosen, and the part after the first '|' is
		// returned. For example, "in_42_x|/rej/2020/a.dat" gives "/rej/2020/a.dat".
		String uniqueFileName = "";
		int counter = 0;

		while (listIter.hasNext()) {
			uniqueFileName = listIter.next();
			if (uniqueFileName.startsWith(fileMatchPrefix)) {
				break;
			}
			counter++;
		}
		int beginIndex = uniqueFileName.indexOf('|');
		inputFileName = uniqueFileName.substring(beginIndex + 1);

		// The matched entry is removed so that a later corrected file with the same prefix cannot
		// map to the same input again. This also shrinks the list that following searches walk
		// through.
		uniqueFileNameList.remove(counter);
		return inputFileName;
	}

	/**
	 * Cuts the section for one input out of the combined audit lines and writes it to
	 * "gen_audit_<uniqueID>" under auditFilePath. The file holds the last NODEID line, followed by
	 * the lines from the "Starting processing INPUT" line that mentions the prefix up to and
	 * including the next line starting with "----".
	 */
	private String genAuditFile(List<String> auditFileDetailsList, String fileMatchPrefix, String auditFilePath, int uniqueID) throws IOException {

		Iterator<String> listIter = auditFileDetailsList.iterator();
		String nodeIDLine = "";
		String line = "";
		List<String> tempList = new ArrayList<String>();
		int start = 0;
		int end = 0;
		int counter = 0;

		while (listIter.hasNext()) {
			line = listIter.next();
			if (line.startsWith("NODEID")) {
				nodeIDLine = line;
			} else if (line.indexOf("Starting processing INPUT") > 0 && line.indexOf(fileMatchPrefix) > 0) {
				start = counter;
			} else if (line.startsWith("----") && start > 0) {
				end = counter;
				break;
			}
			counter++;
		}

		String genAuditFileName = auditFilePath + "/gen_audit_" + uniqueID;
		BufferedWriter auditOut = new BufferedWriter(new FileWriter(genAuditFileName));

		auditOut.write(nodeIDLine);
		auditOut.newLine();

		// Both bounds are inclusive, so the start marker and the closing "----" line are both
		// copied.
		for (int i = start; i <= end; i++) {
			auditOut.write(auditFileDetailsList.get(i));
			auditOut.newLine();
		}

		auditOut.close();

		return genAuditFileName;
	}

	/**
	 * Reads the correction file and sets the correction results to the corresponding attribute.
	 *
	 * @return returns true if correction succeeded and corection file is created. Otherwise
	 * returns false.
	 */
	private boolean correctAction() {
		setStatus(STATE_PROCESSING, "Correcting files");
		// Running correction command
		String correctionNode = "perl_node";

		File currentFile = null;

		String correctionCommand = eventLinkHome + "/lib/" + correctionNode + " -t -c " + environment.getConfigFile();

		long totalIn = 0;
		long totalCorrected = 0;
		long totalBytes = 0;
		Map<String, Object> slotsStats = new HashMap<String, Object>();
		Map<String, Object> filesStats = new HashMap<String, Object>();
		Date started = new Date();

		logger.log(Level.FINER, "Correction command: " + correctionCommand);
		long startTime = System.currentTimeMillis();
		long currentTime = 0;
		Random rand = new Random();

		// Only variable names are logged, values may hold secrets
		Map<String, String> variables = System.getenv();
		for (Map.Entry<String, String> entry : variables.entrySet()) {
			String name = entry.getKey();
			logger.log(Level.FINER, "RCT-env: " + name);
		}

		ArrayList<String> uniqueFileNameList = new ArrayList<String>();
		try {
			String currentFilePath = "";
			while ((currentFile = correctionFiles.getNextFile()) != null) {

				currentFilePath = currentFile.getAbsolutePath();

				// A random number is passed to make the name of each input copy unique within the
				// environment. The returned name is later matched to corrected files through
				// getInputFileName.
				String uniqueFileName = environment.addInput(currentFile, rand.nextInt(Integer.MAX_VALUE));
				uniqueFileNameList.add(uniqueFileName + "|" + currentFilePath);
			}

			currentTime = System.currentTimeMillis();
			logger.log(Level.FINEST, "COMPLETED adding input file [" + (currentTime - startTime) + "]");
			startTime = currentTime;

			// Running the correction command, the process is kept in field p
			p = Runtime.getRuntime().exec(correctionCommand);
			// Both output streams are drained on their own threads. A child process whose stdout
			// or stderr pipe fills up blocks, and waitFor would then never return.
			ProcessOutputReader out = new ProcessOutputReader(p.getInputStream(), logger);
			ProcessOutputReader err = new ProcessOutputReader(p.getErrorStream(), logger);
			out.start();
			err.start();

			// Waiting for result
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "InterruptedException: " + e.toString());
			}
			currentTime = System.currentTimeMillis();
			logger.log(Level.FINEST, "COMPLETED Runtime.getRuntime().exec [" + (currentTime - startTime) + "]");
			startTime = currentTime;

			if (isAbort()) {
				abortAction();
				return false;
			}

			// Reading the correction result file
			String endFlag = environment.readFlagFile();
			// The correction command signals a successful run only by writing "END" to the flag
			// file. Any other content counts as a failed correction and is aborted with FAILED as
			// the outcome.
			if (!endFlag.equals("END")) {
				correctionFailed = true;
				abortAction();
				return false;
			}

			currentTime = System.currentTimeMillis();
			logger.log(Level.FINEST, "COMPLETED environment.readFlagFile() [" + (currentTime - startTime) + "]");
			startTime = currentTime;

			//  combined audit details
			ArrayList<String> allAuditFileDetailsList = environment.getAllAuditFileDetailsList();
			String auditFilePath = environment.getAuditFilePath();

			//  loop corrected files
			File[] correctedFilesArray = environment.getCorrectedFiles();

			currentTime = System.currentTimeMillis();
			logger.log(Level.FINEST, "COMPLETED environment.getCorrectedFiles() [" + (currentTime - startTime) + "]");
			int totalCorrectedFiles = 0;

			if (correctedFilesArray != null && correctedFilesArray.length > 0) {
				totalCorrectedFiles = correctedFilesArray.length;

				for (int i = 0; i < totalCorrectedFiles; i++) {
					long currentTime00 = System.currentTimeMillis();

					// Abort is checked once per corrected file, so an abort requested during
					// post-processing takes effect before the next file is moved.
					if (isAbort()) {
						abortAction();
						return false;
					}

					String correctedFileName = correctedFilesArray[i].getName();
					// The match prefix is the corrected file name up to its second underscore. For
					// example, "in_42_out.dat" gives "in_42", which is compared against the unique
					// names returned by environment.addInput.
					int firstPos = correctedFileName.indexOf('_');
					int secondPos = correctedFileName.indexOf('_', firstPos + 1);

					String fileMatchPrefix = correctedFileName.substring(0, secondPos);

					long currentTime01 = System.currentTimeMillis();

					// first search thru the existing list of unique filenames
					String currentFileName = getInputFileName(uniqueFileNameList, fileMatchPrefix);
					currentFile = new File(currentFileName);

					long currentTime02 = System.currentTimeMillis();

					correctionFiles.moveCorrectedFile(correctedFilesArray[i], currentFile);

					long currentTime03 = System.currentTimeMillis();

					//  generate audit file from combined audit file using above file name
					String genAuditFileName = genAuditFile(allAuditFileDetailsList, fileMatchPrefix, auditFilePath, rand.nextInt(Integer.MAX_VALUE));

					long currentTime04 = System.currentTimeMillis();

					//  extract required details from generated audit file
					Map auditData = environment.getSpecificAuditDetails(genAuditFileName);

					long currentTime05 = System.currentTimeMillis();

					// delete generated audit file, no longer required
					boolean auditFileDeleted = new File(genAuditFileName).delete();
					if (!auditFileDeleted) {
						logger.log(Level.WARNING, "auditFileDeleted failed for :" + genAuditFileName);
					}

					long currentTime06 = System.currentTimeMillis();

					// Calculating and collecting statistics
					String slot = currentFile.getParentFile().getName();
					String file = currentFile.getName();
					long inValue = (Long) auditData.get("in");
					long correctedValue = (Long) auditData.get("corrected");
					long fileSize = currentFile.length();
					totalIn += inValue;
					totalCorrected += correctedValue;
					totalBytes += fileSize;

					// Slot specific stats
					Map<String, Object> tempSlot;
					logger.log(Level.FINEST, "Collecting audit from file '" + file + "' in slot '" + slot + "'");
					// Per-slot statistics are keyed by the parent directory name of the input
					// file, which is the time slot. The first file seeds the counters and later
					// files in the same slot add to them.
					if ((tempSlot = (Map) slotsStats.get(slot)) == null) {
						tempSlot = new HashMap<String, Object>();
						tempSlot.put("totalrecords", inValue);
						tempSlot.put("recordsmatched", correctedValue);
						tempSlot.put("totalfiles", 1L);
						tempSlot.put("rejectiontime", slot);
						tempSlot.put("totalbytes", fileSize);
						slotsStats.put(slot, tempSlot);
					} else {
						tempSlot.put("totalrecords", (Long) tempSlot.get("totalrecords") + inValue);
						tempSlot.put("recordsmatched", (Long) tempSlot.get("recordsmatched") + correctedValue);
						tempSlot.put("totalfiles", (Long) tempSlot.get("totalfiles") + 1L);
						tempSlot.put("totalbytes", (Long) tempSlot.get("totalbytes") + fileSize);
					}

					// File specific stats
					Map<String, Object> tempFile;
					// Per-file statistics are keyed by the file name only, so files with the same
					// name in different slots are merged. The byte count is set only from the
					// first occurrence.
					if ((tempFile = (Map) filesStats.get(file)) == null) {
						logger.log(Level.FINEST, "File '" + file + "' not found from fileStats");
						tempFile = new HashMap<String, Object>();
						tempFile.put("totalrecords", inValue);
						tempFile.put("recordsmatched", correctedValue);
						tempFile.put("totalbytes", fileSize);
						// The stored file name is expected to contain "{originalName}". The text
						// inside the braces is the file name, and the text before '{' minus one
						// separator character is the input id. For example, "77_{a.dat}" gives
						// filename "a.dat" and inputid "77".
						tempFile.put("filename", file.substring(file.indexOf('{') + 1, file.indexOf('}')));
						tempFile.put("rejectiontime", slot);
						tempFile.put("inputid", file.substring(0, file.indexOf('{') - 1));
						filesStats.put(file, tempFile);
					} else {
						logger.log(Level.FINEST, "File '" + file + "' found from fileStats");
						tempFile.put("totalrecords", (Long) tempFile.get("totalrecords") + inValue);
						tempFile.put("recordsmatched", (Long) tempFile.get("recordsmatched") + correctedValue);
					}

					// This holds the zero-based index while the loop runs, so a status read
					// mid-loop lags by one. It is replaced by the full count after the loop.
					filesCorrected = i;

					long currentTime07 = System.currentTimeMillis();

					StringBuilder s = new StringBuilder();

					s.append(" Get fileMatchPrefix [");
					s.append(currentTime01 - currentTime00);
					s.append("],");
					s.append(" Get unique filename [");
					s.append(currentTime02 - currentTime01);
					s.append("],");
					s.append(" Move CorrectedFile  [");
					s.append(currentTime03 - currentTime02);
					s.append("],");
					s.append(" Generate audit file [");
					s.append(currentTime04 - currentTime03);
					s.append("],");
					s.append(" Get specific audit  [");
					s.append(currentTime05 - currentTime04);
					s.append("],");
					s.append(" Del audit file [");
					s.append(currentTime06 - currentTime05);
					s.append("],");
					s.append(" Process statistics [");
					s.append(currentTime07 - currentTime06);
					s.append("],");

					logger.log(Level.FINEST, s.toString());
				}
			}

			// Only reached when the whole loop finished. An abort or a failure returns earlier and
			// leaves the last in-loop value.
			filesCorrected = totalCorrectedFiles;

		} catch (CorrectionException e) {
			logger.log(Level.WARNING, "Error when correcting: " + e.toString());
			correctionFailed = true;
			abortAction();
			return false;

		} catch (IOException e) {
			logger.log(Level.WARNING, "Error when correcting: " + e.toString());
			correctionFailed = true;
			abortAction();
			return false;
		}

		// Store statistics
		Date ended = new Date();
		Map<String, Object> totalStats = new HashMap<String, Object>();
		totalStats.put("startedat", new Timestamp(started.getTime()));
		totalStats.put("finishedat", new Timestamp(ended.getTime()));
		totalStats.put("totalrecords", totalIn);
		totalStats.put("recordsmatched", totalCorrected);
		// The total file count is the number of distinct file names, not the number of corrected
		// files processed.
		totalStats.put("totalfiles", (long) filesStats.size());
		totalStats.put("totalbytes", totalBytes);

		Map<String, Map<?, ?>> stats = new HashMap<String, Map<?, ?>>();
		stats.put("files", filesStats);
		stats.put("hours", slotsStats);
		stats.put("total", totalStats);

		try {
			correctionService.saveCorrectionStats(executionId, stats);
		} catch (DBException e) {
			logger.log(Level.WARNING, "Saving the stats failed: " + e.toString());
		}

		return true;
	}

	/**
	 * Does the commit for the corrected files.
	 */
	private void commitAction() {
		setStatus(STATE_COMMITTING, "Committing");
		try {
			if (!testMode) {
				environment.deleteEnvironment();
			}
			correctionFiles.commit();
			storageDir.releaseLock();
			setStatus(STATE_COMPLETE, "Commit complete");
		} catch (CorrectionException e) {
			logger.log(Level.WARNING, "Error when committing: " + e.toString());
			setStatus(STATE_FAILED, "Commit failed");
		} catch (StorageException e) {
			logger.log(Level.WARNING, "Error when committing: " + e.toString());
			setStatus(STATE_FAILED, "Commit failed");
		}
	}

	/**
	 * Reverts the current correction action and releases the storage lock.
	 */
	private void revertAction() {
		setStatus(STATE_REVERTING, "Reverting");
		try {
			if (!testMode) {
				environment.deleteEnvironment();
			}
			correctionFiles.abort();
		} catch (CorrectionException e) {
			logger.log(Level.WARNING, "Error when reverting: " + e.toString());
			setStatus(STATE_FAILED, "Unable to delte environment");
		}
		try {
			storageDir.releaseLock();
		} catch (StorageException e) {
			logger.log(Level.WARNING, "Error when reverting: " + e.toString());
			setStatus(STATE_FAILED, "Abort failed");
		}
		setStatus(STATE_ABORTED, "Reverted");
	}

	/**
	 * Aborts the correction and releases the storage lock. Sets the outcome status to ABORTED,
	 * or FAILED if the correction failed.
	 */
	private void abortAction() {
		if (correctionFailed) {
			setStatus(STATE_FAILEDABORTING, "Aborting");
		} else {
			setStatus(STATE_ABORTING, "Aborting");
		}
		try {
			if (!testMode) {
				environment.deleteEnvironment();
			}
			correctionFiles.abort();
		} catch (CorrectionException e) {
			logger.log(Level.WARNING, "Error when aborting" + e.toString());
			setStatus(STATE_FAILED, "Unable to delte environment");
		}
		try {
			storageDir.releaseLock();
		} catch (StorageException e) {
			logger.log(Level.WARNING, "Error when aborting: " + e.toString());
			setStatus(STATE_FAILED, "Abort failed");
		}
		// Setting final status
		if (correctionFailed) {
			setStatus(STATE_FAILED, "Aborted");
		} else {
			setStatus(STATE_ABORTED, "Aborted");
		}
	}

	/**
	 * Releases the storage lock, logging any error.
	 */
	private void releaseStorageLock() {
		try {
			storageDir.releaseLock();
		} catch (StorageException e) {
			logger.log(Level.WARNING, "Unable to release storage lock: " + e.toString());
		}
	}

	/**
	 * Logs the lines of a process output stream.
	 */
	class ProcessOutputReader extends Thread {
		BufferedReader reader = null;
		Logger logger;

		public ProcessOutputReader(InputStream ins, Logger logger) {
			reader = new BufferedReader(new InputStreamReader(ins));
			this.logger = logger;
		}

		@Override
		public void run() {
			String str = null;
			try {
				while ((str = reader.readLine()) != null) {
					this.logger.finest(str);
				}
			} catch (IOException e) {
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Set through setAutoCommit. When true, run() commits right after the correction reaches
	 * WAITING.
	 */
	private boolean autoCommit = false;
}
