package com.veldetia.eventlink.core.nodemanager.correction;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.common.misc.SystemMessage;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.CounterEntry;
import com.veldetia.eventlink.core.nodemanager.audit.AuditException;
import com.veldetia.eventlink.core.nodemanager.audit.AuditReader;
import com.veldetia.eventlink.core.nodemanager.service.CorrectionService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Environment which provides all methods used for correction.
 * All correction actions will be done in correction environment classes.
 */
public class CorrectionEnvironment {

	private static final Logger logger = Logger.getLogger(CorrectionEnvironment.class.getName());

	private File storageRoot;
	private long nodeID;
	private long correctionID;
	private int diagLvl = 0;
	private String[] dirs = new String[] { "audit", "bin", "control", "discarded", "log", "reprocess", "storage", "temp", "input", "output" };
	private String[] cleanDirs = new String[] { "audit", "storage", "temp" };
	private File baseDirectory;
	private String configFile;
	private String pidFile;

   private CorrectionService correctionService;

	/**
	 * Constructor for this class.
	 * Default (empty) constructor is not available because there
	 * must be storage root directory for creating correction environment.
	 * @param storageRoot Storage root directory
	 * @param nodeID ID of target node (processing node/persisting node)
	 * @param timeSlot Storage slot for correction
	 * @param correctionID ID of correction to be executed
	 */
	public CorrectionEnvironment(File storageRoot, long nodeID, String timeSlot, long correctionID) {
		this.storageRoot = storageRoot;
		this.nodeID = nodeID;
		this.correctionID = correctionID;

		// The environment directory is per node and time slot, e.g. node 7 and slot "s1" give
		// correction/environments/7_s1, so two corrections on the same pair share one directory.
		baseDirectory = new File(storageRoot, "correction/environments/" + Long.toString(nodeID) + '_' + timeSlot);
		configFile = baseDirectory.toString() + "/control/config";
		pidFile = baseDirectory.toString() + "/control/pidfile";
	}

	/**
	 * Constructor for this class.
	 * Default (empty) constructor is not available because there
	 * must be storage root directory for creating correction environment.
	 * @param storageRoot Storage root directory
	 * @param nodeID ID of target node (processing node/persisting node)
	 * @param timeSlot Storage slot for correction
	 * @param correctionID ID of correction to be executed
	 * @param diagnosticLevel Level of diagnostics for correction
	 */
	public CorrectionEnvironment(File storageRoot, long nodeID, String timeSlot, long correctionID, int diagnosticLevel) {
		this(storageRoot, nodeID, timeSlot, correctionID);
		this.diagLvl = diagnosticLevel;
	}
   
    /**
     * Sets correctionService for this environment.
     * @param correctionService Correction service to be set
     */
    public void setCorrectionService(CorrectionService correctionService) {
        this.correctionService = correctionService;
    }

    /**
     * Gets correctionService from this environment.
     * @return correction service
     */
    public CorrectionService getCorrectionService() {
        return correctionService;
    }
    	

	/**
	 * Creates necessary environment for correction.
	 * This operation will create every directory and file structures which are
	 * necessary for running correction.
	 * @throws CorrectionException Failed environment creation
	 */
	public void createEnvironment() throws CorrectionException {
		// A null or read-only storage root fails before any directory is touched, reported against
		// the node ID.
		if (storageRoot != null && storageRoot.canWrite()) {
			if (!baseDirectory.exists()) {
				logger.log(Level.FINEST, "Creating base directory: " + baseDirectory.toString());
				if (!baseDirectory.mkdirs()) {
					logger.log(Level.WARNING, "Unable to create directory: " + baseDirectory.toString());
					throw new CorrectionException(new ELMessage("NODEMANAGER11002", baseDirectory.toString()));
				}
			}
			for (int i = 0; i < dirs.length; i++) {
				logger.finest("Creating directory: " + dirs[i].toString());
				// mkdir returns false when the directory already exists, so the existence check
				// lets an environment be reused; only a directory that is neither created nor
				// present fails.
				if (!new File(baseDirectory, dirs[i]).mkdir() && !new File(baseDirectory, dirs[i]).exists()) {
					logger.log(Level.WARNING, "Unable to create directory: " + baseDirectory.toString() + "/" + dirs[i]);
					throw new CorrectionException(new ELMessage("NODEMANAGER11002", baseDirectory.toString() + "/" + dirs[i]));
				}
			}
			// The config and message files are written only after the control directory exists,
			// because both live under it.
			this.writeConfigFile();
			this.writeMessageFile();
            
            // A database failure while loading the correction code is only logged, so the
            // environment can be left without bin/app_correction.pl; correctionService must be set
            // beforehand or this call fails with a null pointer.
            try {
               correctionService.loadCorrectionCode(new File(baseDirectory, "bin/app_correction.pl"), correctionID);
            } catch (DBException e) {
               logger.log(Level.WARNING, "createEnvironment DBException: " + e.toString());
            }
		} else {
			logger.log(Level.WARNING, "Storage root directory does not exist or it can't be modified.");
			throw new CorrectionException(new ELMessage("NODEMANAGER11001", Long.toString(nodeID)));
		}
	}
	
	/**
	 * Cleans working environment.
	 * This operation removes the files in the audit, storage and temp directories and the flagfile.
	 * @throws CorrectionException Failed environment clean
	 */
	public void cleanEnvironment() throws CorrectionException {
		File dir;

		// Only files directly inside audit, storage and temp are deleted; a subdirectory that is
		// not empty makes delete fail and aborts the clean with an exception.
		for (int i = 0; i < cleanDirs.length; i++) {
			dir = new File(baseDirectory, cleanDirs[i]);
			File[] files = dir.listFiles();
			if (files != null && files.length > 0)
				for (int j = 0; j < files.length; j++) {
					if (!files[j].delete()) {
						logger.log(Level.WARNING, "Unable to delete file: " + files[j].toString());
						throw new CorrectionException(new ELMessage("NODEMANAGER11003", files[j].toString()));
					}
				}
		}

		File flagFile = new File(baseDirectory, "control/flagfile");
		if (flagFile.exists() && !flagFile.delete()) {
			logger.log(Level.WARNING, "Unable to delete file: " + flagFile.toString());
			throw new CorrectionException(new ELMessage("NODEMANAGER11003", flagFile.toString()));
		}
	}

	/**
	 * Clear whole working environment.
	 * This operation removes every directory and files under correction work environment.
	 * @throws CorrectionException Failed environment deletion
	 */
	public void deleteEnvironment() throws CorrectionException {
		File baseFile = new File(baseDirectory.getAbsolutePath());
		deletefile(baseFile);
	}

	/**
	 * Clear file or whole directory.
	 * @param fileName File to be deleted
	 * @throws CorrectionException Failed file deletion 
	 */
	private void deletefile(File fileName) throws CorrectionException {
		if (fileName.isDirectory()) {
			File files[] = fileName.listFiles();
			// listFiles may return null on an I/O error, and this loop has no check for it.
			for (File f : files) {
				deletefile(f);
			}
		}

		// Children are removed first because a directory can only be deleted once it is empty.
		if (!fileName.delete()) {
			if (fileName.isDirectory()) {
				logger.log(Level.WARNING, "Unable to delete directory: " + fileName.toString());
				throw new CorrectionException(new ELMessage("NODEMANAGER11004", fileName.toString()));
			} else {
				logger.log(Level.WARNING, "Unable to delete file: " + fileName.toString());
				throw new CorrectionException(new ELMessage("NODEMANAGER11003", fileName.toString()));
			}
		}
	}

	/**
	 * Gets path of the audit directory in correction working environment.
	 * @return Directory path of the audit files or empty string if there is no audit file created
	 * @throws CorrectionException
	 */
	public String getAuditFilePath() throws CorrectionException {
		String auditPath = "";
		File dir = new File(baseDirectory, "audit");
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			// The path is taken from the parent of the first audit file
			auditPath = files[0].getParent();
			logger.log(Level.FINEST, "Audit file path is: " + auditPath);
		}
		return auditPath;
	}

	/**
	 * Specific details from node audit file are returned this method to client.
	 * after parsing audit file
	 * @return the matching lines of all audit files, empty if there are none
	 * @throws CorrectionException 
	 */
	public ArrayList<String> getAllAuditFileDetailsList() throws CorrectionException {
		File dir = new File(baseDirectory, "audit");
		File[] files = dir.listFiles();
		ArrayList<String> lstAuditDetails = new ArrayList<String>();
		if (files != null && files.length > 0) {
			int auditTotalFiles = files.length;
			logger.log(Level.FINEST, "getAllAuditFileDetailsList : auditTotalFiles is ["+auditTotalFiles+"]");
			for (int i = 0; i < auditTotalFiles; i++) {
				try {
					BufferedReader in = new BufferedReader(new FileReader( files[i]));
					String line;
					while ((line = in.readLine()) != null) {
						// Keeps only lines of known record types; the INPUT marker must appear
						// after the first character, since indexOf returning 0 is not counted.
						if (line.indexOf("Starting processing INPUT") > 0 || line.startsWith("NODEID") || line.startsWith("TIMESTAMP") || line.startsWith("AUDIT")
								|| line.startsWith("COUNTERS") || line.startsWith("----") || line.startsWith("SCHEDULE") || line.startsWith("FILEIN") || line.startsWith("FILEOUT"))
							lstAuditDetails.add(line);
					}
					// The reader is closed only when the whole file is read; an IOException
					// mid-read skips to the next file and leaves this one open.
					in.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "IOException when parsing audit files :"+e.toString());
				}
			}
		}
		return lstAuditDetails;
	}
	
	/** 
	 * Specific details from node audit file are returned this method to client.
	 * after parsing audit file
	 * @param auditFileName path of the audit file
	 * @return the summed "in" and "corrected" counters
	 * @throws CorrectionException 
	 */
	public Map<String, Long> getSpecificAuditDetails(String  auditFileName) throws CorrectionException {
		File auditFile = new File(auditFileName);
		AuditReader reader = new AuditReader();
        Map<String, Long> results = new HashMap<String, Long>();
		long el_in = 0, corrected = 0;
		logger.log(Level.FINEST, "Parsing audit file ["+auditFile.toString()+"]");
		List<AuditEntry> auditEntries = new ArrayList<AuditEntry> ();
		try {
			// Only audit entries are used; the other lists are required by the reader and then
			// dropped. A read failure is only logged, so partial or empty entries give zero
			// totals.
			reader.read( auditFile, auditEntries, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()  );
		} catch (AuditException e) {
			logger.log(Level.WARNING, "AuditException ["+e.toString()+"]");
		}
		if ( !auditEntries.isEmpty() ) {
			Iterator<AuditEntry> auditIter = auditEntries.iterator();
			while (auditIter.hasNext()) {
				AuditEntry entry = auditIter.next();
				Map counters = entry.getCounters();
				Set counterCollection = counters.entrySet();
				Iterator iter = counterCollection.iterator();
				while (iter.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iter.next();
					CounterEntry counter = (CounterEntry)mapEntry.getValue();
					// Counters are summed over all entries; keys are case-sensitive, so
					// "CORRECTED" and "el_in" must match exactly.
					if ( ((String)mapEntry.getKey()).equals("CORRECTED") )
						corrected += counter.getValue();
					else if ( ((String)mapEntry.getKey()).equals("el_in") )
						el_in += counter.getValue();
				}
			}
		}
		logger.log(Level.FINEST, "getSpecificAuditDetails results.put in :"+el_in+",  corrected :"+corrected);
		results.put("in", el_in);
		results.put("corrected", corrected);
		return results;
	}

	/**
	 * Adds an input file for correction. Input file will be copied from
	 * specified path to corrections input directory.
	 * @param inputFile Input file to be copied
	 * @param uniqueID ID added to the copied file name to make it unique
	 * @return name of just added file
	 * @throws CorrectionException Input file adding fail
	 */
	public String addInput(File inputFile,int uniqueID) throws CorrectionException {
      
      String slot = inputFile.getParentFile().getName();
      String originalFileName = inputFile.getName();
      
      // The name must have at least two underscores; the part between the first two is replaced by
      // the slot and unique ID, e.g. "a_x_b.dat" in slot "s1" with ID 3 gives "a_s13_b.dat". With
      // no underscore, firstPos is -1 and the prefix is empty.
      int firstPos = originalFileName.indexOf('_');
      int secondPos = originalFileName.indexOf('_', firstPos+1);
      String firstPortionName = originalFileName.substring(0, firstPos+1);
      String lastPortionName = originalFileName.substring(secondPos);

      String uniqueFileName = firstPortionName+slot+uniqueID+lastPortionName;      
		File destFile = new File(baseDirectory, "input/" + uniqueFileName);
		FileChannel source = null;
		FileChannel destination = null;
		try {
			if (!destFile.exists())
				destFile.createNewFile();
			source = new FileInputStream(inputFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			if (destination != null && source != null) {
				// A single transferFrom call is made and its count is not checked, so the copy
				// relies on it moving the whole source in one go.
				destination.transferFrom(source, 0, source.size());
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Input file adding failed: " + e.toString());
			throw new CorrectionException(new ELMessage("NODEMANAGER11005", inputFile.toString()));
		} finally {
			try {
				if (source != null) {
					source.close();
				}
				if (destination != null) {
					destination.close();
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "File closing failed: " + e.toString());
			}
		}
      return uniqueFileName;
	}

	/**
	 * Gets corrected files of ddr correction.
	 * @return Array of corrected files
	 * @throws CorrectionException No corrected files have been created
	 */
	public File[] getCorrectedFiles() throws CorrectionException {
		File dir = new File(baseDirectory, "output");
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			logger.log(Level.FINEST, "Number of corrected files list is: " + files.length);
			return files;
		} else {
			logger.log(Level.WARNING, "No corrected files found.");
			throw new CorrectionException(new ELMessage("NODEMANAGER11006"));
		}
	}
	
	/**
	 * Reads status field of flagfile.
	 * @return Value of status field in flagfile
	 */
	public String readFlagFile() {
		File flagfile = new File(baseDirectory, "control/flagfile");
		FileInputStream fis = null;
		String state = null;
		logger.log(Level.FINEST, "Reading flagfile: " + flagfile.toString());
		try {
			fis = new FileInputStream(flagfile);
			byte[] buf = new byte[1024];
			// Only the first read of up to 1024 bytes is used; trim removes the zero padding left
			// by the unused buffer. A missing or empty flagfile gives null.
			if (fis.read(buf) != -1)
				state = new String(buf).trim();
			buf = null;
		} catch (IOException e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		logger.log(Level.FINEST, "flagfile status: '" + state + "'");
		return state;
	}

	/**
	 * Gets path to correction config file.
	 * @return Path to correction config file
	 */
	public String getConfigFile() {
		return configFile;
	}


	/*
	 * Find correction processing node pid.
	 * @return : pid From Pidfile.
	 */
	public String getPid() {
		File file = new File(pidFile);
		FileInputStream fis = null;
		String pid = null;

		logger.log(Level.FINEST, "Reading flagfile: " + file.toString());
		try {
			fis = new FileInputStream(file);
			byte[] buf = new byte[1024];
			// As with the flag file, trim removes any newline and the zero padding left by the
			// unused 1024-byte buffer.
			if (fis.read(buf) != -1) 
				pid = new String(buf).trim(); 
			buf = null;
		} catch (IOException e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		logger.log(Level.FINEST, "Process pid is: '" + pid + "'");
		
		return pid;
	}
	
	/**
	 * Writes configuration file necessary for processing node execution.
	 * @throws CorrectionException
	 */
	private void writeConfigFile() throws CorrectionException {
		File controlFile = new File(baseDirectory, "control/config");
		PrintWriter writer = null;
		logger.log(Level.FINEST, "Writing configuration file: " + controlFile.toString());
		try {
			writer = new PrintWriter(new FileWriter(controlFile));
			// Each setting is written as a name, a tab, and a double-quoted value; every path
			// points inside this environment, so corrections on different node and slot pairs stay
			// apart.
			writer.println("AuditFilePath\t\"" + baseDirectory.toString() + "/audit\"");
			writer.println("PidFile\t\"" + pidFile + "\"");
			writer.println("FlagFile\t\"" + baseDirectory.toString() + "/control/flagfile\"");
			writer.println("ControlFile\t\"" + configFile + "\"");
			writer.println("HeartbeatFile\t\"" + baseDirectory.toString() + "/control/heartbeat\"");
			writer.println("InfoFile\t\"" + baseDirectory.toString() + "/control/info\"");
			writer.println("MessageFile\t\"" + baseDirectory.toString() + "/control/messages\"");
			writer.println("StatusFile\t\"" + baseDirectory.toString() + "/control/status\"");
			writer.println("InternalStoragePath\t\"" + baseDirectory.toString() + "/storage\"");
			writer.println("LogFilePath\t\"" + baseDirectory.toString() + "/log\"");
			writer.println("TemporaryFilePath\t\"" + baseDirectory.toString() + "/temp\"");
			writer.println("ParallelNodes\t\"1\"");
			writer.println("NodeNumber\t\"1\"");
			writer.println("AuditKeys\t\"\"");
			writer.println("DiagnosticMessagesPerFile\t\"500000\"");
			writer.println("NodeHeartbeatInterval\t\"60\"");
			writer.println("DiagnosticFiles\t\"5\"");
			writer.println("DiscardedRecordsPath\t\"" + baseDirectory.toString() + "/discarded\"");
			writer.println("ApplicationFilePath\t\"" + baseDirectory.toString() + "/bin\"");
			writer.println("ReprocessingFilePath\t\"" + baseDirectory.toString() + "/reprocess\"");
			writer.println("SourceId\t\"\"");
			writer.println("DestinationId\t\"\"");
			writer.println("NodeId\t\"1\"");
			writer.println("InDataPath\t\"INPUT:" + baseDirectory.toString() + "/input\"");
			writer.println("OutDataPath\t\"OUTPUT:" + baseDirectory.toString() + "/output\"");
			writer.println("ZeroThreshold\t\"" + 20 + "\"");
			writer.println("DiagnosticLevel\t\"" + diagLvl + "\"");
		} catch (IOException e) {
			logger.log(Level.WARNING, "Configuration file writing failed: " + e.toString());
			throw new CorrectionException(new ELMessage("NODEMANAGER11005", controlFile.toString()));
		} finally {
			// PrintWriter hides write errors, so only failing to open the file reaches the catch
			// block.
			if (writer != null)
				writer.close();
		}
	}
	
	/**
	 * Writes nodemanager message file
	 * @throws CorrectionException Nodemanager messages adding to correction environment failed
	 */
	private void writeMessageFile() throws CorrectionException {
		List<SystemMessage> messages = Messages.getNodebaseMessages();
		File messageFile = new File(baseDirectory, "control/messages");
		PrintWriter writer = null;
		logger.log(Level.FINEST, "Writing message file: " + messageFile.toString());
		try {
			writer = new PrintWriter(new FileWriter(messageFile));
			for (SystemMessage message : messages)
				writer.println(message.toString());
		} catch (IOException e) {
			logger.log(Level.WARNING, "Message file writing failed: " + e.toString());
			throw new CorrectionException(new ELMessage("NODEMANAGER11005", messageFile.toString()));
		} finally {
			if (writer != null)
				writer.close();
		}
	}
}
