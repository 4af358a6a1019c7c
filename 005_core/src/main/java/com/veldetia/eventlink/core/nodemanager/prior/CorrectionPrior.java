/*
 * Serves correction requests over the ORI interface. A request with ruleid stores or fetches
 * correction rule code through CorrectionService by way of a temporary file. Any other request has
 * its stream, node and execution ids parsed and the rejected storage checked, and is then routed
 * to one CorrectionAction operation chosen from its flag parameters. Actions are looked up and
 * created by executionId through the CorrectionActionFactory, and a missing action gives 404. All
 * setters must run before init(), which prepares the temporary and backup directories, and init()
 * must run before handleRequest(), which writes into the temporary directory.
 */
package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionActionFactory;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIException;
import com.veldetia.eventlink.core.nodemanager.ori.ORIHttpResponse;
import com.veldetia.eventlink.core.nodemanager.ori.ORIPrior;
import com.veldetia.eventlink.core.nodemanager.ori.ORIRequest;
import com.veldetia.eventlink.core.nodemanager.ori.ORIResponse;
import com.veldetia.eventlink.core.nodemanager.service.CorrectionService;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageNode;
import com.veldetia.eventlink.core.nodemanager.storage.RejectedStorageRoot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * EventLink ORI Prior responsible for correction requests. Supports the following operations:
 * - Save or load correction rule code
 * - Correct
 * - Abort correction
 * - Get status
 * - Get corrected file
 * - Commit
 * - Revert
 * 
 */
@ExcludeObfuscate
public class CorrectionPrior implements ORIPrior {

    private static final Logger logger = Logger.getLogger(CorrectionPrior.class.getName());
    
    /**
     * File name prefix for temporary rule code files. handleRequest names files with it and init
     * deletes files that start with it, so it must be set before init; a null prefix makes
     * String.startsWith throw NullPointerException.
     */
    private String temporaryRuleCodePrefix;
    /**
     * Holds temporary rule code files and is passed to CorrectionAction.getCorrectedFile as its
     * directory argument.
     */
    private File temporaryDir;

    private RejectedStorageRoot rejectedStorageRoot;
    private CorrectionService correctionService;
    private CorrectionActionFactory actionFactory;
    private HostDirectoryConfig hostDirectoryConfig;
    /**
     * The correction_backup subdirectory of the configured offline root, resolved and created in
     * init.
     */
    private File offlineRoot;

    /**
     * Initialize the Correction prior. During initialization temporary directories are created and if exists, the contents of
     * these directories are deleted
     */
    @ExcludeObfuscate
    public void init() {
        // Creating temporary dir if it doesn't exist
        if (!temporaryDir.exists() && !temporaryDir.mkdir()) {
            // A failed creation is only logged and init continues; listFiles below then returns
            // null and cleanup is skipped.
            logger.log(Level.WARNING, "Unable to create directory for temporary correction rule codes: " + temporaryDir);
        }

        // Delete files from temporary dir if there are any
        File[] files = temporaryDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, so no deletion
        // is tried then.
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                // Only leftovers are removed: rule code files named with temporaryRuleCodePrefix
                // and files whose names start with temporaryCorrectedFile. Other files stay, and a
                // failed delete is logged while the loop goes on.
                if ((files[j].getName().startsWith(temporaryRuleCodePrefix) || files[j].getName().startsWith("temporaryCorrectedFile")) && !files[j].delete()) {
                    logger.log(Level.WARNING, "Unable to delete file: " + files[j]);
                }
            }
        }

        // Needs hostDirectoryConfig set beforehand. mkdir creates just one level, so creation
        // succeeds only if the offline root itself already exists.
        offlineRoot = new File(new File(hostDirectoryConfig.getOfflineRoot()), "correction_backup");
        if (!offlineRoot.exists() && !offlineRoot.mkdir()) {
            logger.log(Level.WARNING, "Unable to create directory for correction backups: " + offlineRoot);
        }
    }

    /**
     * Sets host directory configuration for eventlink system
     * 
     * @param hostDirectoryConfig Host directory configuration
     */
    @ExcludeObfuscate
    public void setHostDirectoryConfig(HostDirectoryConfig hostDirectoryConfig) {
        this.hostDirectoryConfig = hostDirectoryConfig;
    }
    
    /**
     * Sets the CorrectionActionFactory implementation which is responsible for creation and management of correction actions
     * 
     * @param actionFactory CorrectionActionFactory implementation
     */
    @ExcludeObfuscate
    public void setActionFactory(CorrectionActionFactory actionFactory) {
        this.actionFactory = actionFactory;
    }

    /**
     * Sets the prefix which is used in construction of temporary rulecode file names
     * 
     * @param temporaryRuleCodePrefix temporary rulecode file name prefix
     */
    @ExcludeObfuscate
    public void setTemporaryRuleCodePrefix(String temporaryRuleCodePrefix) {
        this.temporaryRuleCodePrefix = temporaryRuleCodePrefix;
    }

    /**
     * Sets the rejected storage root for the ORI correction prior
     * 
     * @param rejectedStorageRoot Rejected storage root
     */
    @ExcludeObfuscate
    public void setRejectedStorageRoot(RejectedStorageRoot rejectedStorageRoot) {
        this.rejectedStorageRoot = rejectedStorageRoot;
    }
    
    /**
     * Sets the temporary directory for storing temporary correction rules and corrected files
     * 
     * @param temporaryDir temporary directory
     */
    @ExcludeObfuscate
    public void setTemporaryDir(String temporaryDir) {
        this.temporaryDir = new File(temporaryDir);
    }

    /**
     * Sets the correction service for the ORI correction prior
     * 
     * @param correctionService Correction service
     */
    @ExcludeObfuscate
    public void setCorrectionService(CorrectionService correctionService) {
        this.correctionService = correctionService;
    }

    /**
     * Operation flags are checked in a fixed order: abort, status, commit, revert, correctedid,
     * then the storage lock, then the correction scope chosen by slots and files. Only the first
     * match runs. Each flag counts only when it equals "1", except correctedid, which counts
     * whenever it is present.
     */
    @Override
    public ORIResponse handleRequest(ORIRequest request) throws ORIException {
        // These stay 0 in the rule code branch, which never reads them.
        long streamId = 0L;
        long nodeId = 0L;
        long executionId = 0L;
        logger.log(Level.FINEST, "Correct called with request: " + request.toString());

        ORIResponse response = new ORIHttpResponse();

        // Checking whether ruleId exists. If valid ruleId is given, save/get rule code
        // Otherwise, try executing correction functions
        String ruleIdString = request.getParameter("ruleid");
        // Without ruleid the request must carry numeric streamid, nodeid and executionid. A
        // missing parameter also gives 400, because Long.parseLong(null) throws
        // NumberFormatException.
        if (ruleIdString == null) {
            try {
                streamId = Long.parseLong(request.getParameter("streamid"));
            } catch (NumberFormatException e) {
                response.setError(400);
                logger.warning("streamid must be number: " + request.toString());
                return response;
            }

            try {
                nodeId = Long.parseLong(request.getParameter("nodeid"));
            } catch (NumberFormatException e) {
                response.setError(400);
                logger.warning("nodeid must be number: " + request.toString());
                return response;
            }

            try {
                executionId = Long.parseLong(request.getParameter("executionid"));
            } catch (NumberFormatException e) {
                response.setError(400);
                logger.warning("execution must be number: " + request.toString());
                return response;
            }
        } else {
            String codeType = request.getParameter("codetype");
            String ruleCode = request.getParameter("rulecode");
            // codetype is required for both save and load, so it is checked before ruleid is
            // parsed.
            if (codeType == null) {
                response.setError(400);
                logger.log(Level.WARNING, "codetype must be defined: " + request.toString());
                return response;
            }

            // Checking whether ruleId is numeric
            long ruleId;
            try {
                ruleId = Long.parseLong(ruleIdString);
            } catch (NumberFormatException e) {
                response.setError(400);
                logger.log(Level.WARNING, "ruleid must be number: " + request.toString());
                return response;
            }

            // Create temporary file for rule code
            File ruleFile = new File(temporaryDir, temporaryRuleCodePrefix + "_" + ruleId + "_" + new Date().getTime());
            // The file name joins the prefix, the ruleId and the current time in milliseconds with
            // underscores, e.g. prefix rc and ruleId 42 give rc_42_ followed by the millisecond
            // value.
            try {
                // Check whether we are going to save rule in db, or load content from db to file
                if (request.getParameter("save") != null) {
                    // Save rule to db
                    if (ruleCode == null) {
                        // rulecode is required only when saving; a load ignores it.
                        response.setError(400);
                        logger.log(Level.WARNING, "rulecode must be defined: " + request.toString());
                        return response;
                    }
                    // The service takes rule code as a file, so the code is written out first and
                    // the file is deleted after saveCorrectionRule returns. If saving throws, the
                    // delete is skipped and the file remains until init's prefix cleanup.
                    writeFile(ruleCode, ruleFile);
                    correctionService.saveCorrectionRule(ruleId, codeType, ruleFile);
                    ruleFile.delete();
                    response.setContent("OK");
                } else {
                    // Load rule to the temporary file
                    correctionService.loadCorrectionCode(ruleFile, ruleId, codeType);
                    // The loaded file is handed to the response instead of being deleted here. It
                    // carries the prefix, so a later init removes it.
                    response.setContentFile(ruleFile);
                }

                return response;
            } catch (ORIException exc) {
                // writeFile reports failures to open the temporary file as ORIException.
                response.setError(500);
                logger.log(Level.WARNING, "Unable to write temporary rulecode file: " + exc.toString());
                return response;
            } catch (DBException exc) {
                response.setError(500);
                logger.log(Level.WARNING, "Unable to save Rulecode to database: " + exc.toString());
                return response;
            }
        }

        // Trying to get parameters from the request and converting them to numbers
        String storage = request.getParameter("storagename");
        String slot = request.getParameter("slots");
        String fileId = request.getParameter("files");

        String abort = request.getParameter("abort");
        String status = request.getParameter("status");
        String commit = request.getParameter("commit");
        String revert = request.getParameter("revert");
        String testMode = request.getParameter("test");

        String correctedId = request.getParameter("correctedid");
        String offset = request.getParameter("offset");
        String length = request.getParameter("length");
        String diagLvlStr = request.getParameter("diagLvl");
        String autoCommit = request.getParameter("autocommit");

        String startSlotTimeStr = request.getParameter("startslot");
        String endSlotTimeStr = request.getParameter("endslot");
        // -1 stands for an absent or empty startslot or endslot. Only the storage-wide
        // createAction calls receive these bounds.
        long startSlotTime = -1;
        long endSlotTime = -1;

        if (startSlotTimeStr != null && !startSlotTimeStr.isEmpty()) {
            startSlotTime = Long.parseLong(startSlotTimeStr);
        }

        if (endSlotTimeStr != null && !endSlotTimeStr.isEmpty()) {
            endSlotTime = Long.parseLong(endSlotTimeStr);
        }

        // diagLvl is 0 when the parameter is absent or empty.
        int diagLvl = 0;
        if (diagLvlStr != null && !diagLvlStr.isEmpty()) {
            diagLvl = new Integer(diagLvlStr).intValue();
        }

        // Storage has to be given
        RejectedStorageNode storageNode = rejectedStorageRoot.getNode(nodeId);
        // The order of checks decides the code. A missing storagename gives 400 before node or
        // storage existence (404) and readiness (503) are looked at.
        if (storage == null) {
            response.setError(400);
            logger.log(Level.WARNING, "ORI Server correction, storagename must be given: " + request.toString());
            return response;
        }

        // Node and storage have to exist
        if (storageNode == null) {
            response.setError(404);
            logger.log(Level.WARNING, "Node doesn't exist: " + request.toString());
            return response;
        }
        // Past this check getDir is non-null for this node and storage, which the lock test
        // further down relies on when it calls getDir again.
        if (rejectedStorageRoot.getDir(nodeId, storage) == null) {
            response.setError(404);
            logger.log(Level.WARNING, "Storage doesn't exist: " + request.toString());
            return response;
        }

        // Storage root has to be ready
        if (!rejectedStorageRoot.isReady()) {
            response.setError(503, "Storage is not ready");
            logger.log(Level.WARNING, "ORI Server storage not ready: " + request.toString());
            return response;
        }

        // Set by whichever branch runs, and read after the chain only to apply test mode.
        CorrectionAction action = null;

        // Now executing various correction related executions
        if ("1".equals(abort)) {
            // Abort
            logger.log(Level.FINEST, "Correct abort called for node id (" + nodeId + "), storage (" + storage + ")");
            // The body is set to "Aborting..." before abort() is called. A CorrectionException
            // from abort sets 503 and is logged.
            action = actionFactory.getAction(executionId);
            if (action != null) {
                try {
                    response.setContent("Aborting...");
                    action.abort();
                } catch (CorrectionException exc) {
                    response.setError(503);
                    logger.log(Level.WARNING, exc.toString());
                }
            } else {
                response.setError(404);
                logger.log(Level.WARNING, "There is no CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
            }
        } else if ("1".equals(status)) {
            // Status
            action = actionFactory.getAction(executionId);
            if (action != null) {
                logger.log(Level.FINEST, "Correct status called for node id (" + nodeId + "), storage (" + storage + ")");
                // The action's getStatus text becomes the response body.
                response.setContent(action.getStatus());
            } else {
                response.setError(404);
                logger.log(Level.INFO, "There is no CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
            }
        } else if ("1".equals(commit)) {
            // Commit
            action = actionFactory.getAction(executionId);
            if (action != null) {
                logger.log(Level.FINEST, "Correct commit called for node id (" + nodeId + "), storage (" + storage + ")");
                // commit() and revert() return false when the action's state does not allow them,
                // and that is answered with 503.
                if (action.commit()) {
                    response.setContent("OK");
                } else {
                    response.setError(503);
                    logger.log(Level.WARNING, "Correction status doesn't allow commit");
                }
            } else {
                response.setError(404);
                logger.log(Level.WARNING, "There is no CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
            }
            // Commit, revert and corrected-file requests return here, so the test-mode step at the
            // end is not applied to them.
            return response;
        } else if ("1".equals(revert)) {
            // Revert
            action = actionFactory.getAction(executionId);
            if (action != null) {
                logger.log(Level.FINEST, "Correct revert called for node id (" + nodeId + "), storage (" + storage + ")");
                if (action.revert()) {
                    response.setContent("OK");
                } else {
                    response.setError(503);
                    logger.log(Level.WARNING, "Correction status doesn't allow revert");
                }
            } else {
                response.setError(404);
                logger.log(Level.WARNING, "There is no CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
            }
            return response;
        } else if (correctedId != null) {
            // Get corrected file
            if ((slot == null) || (offset == null) || (length == null)) {
                // ERROR CODE: Slot, offset and length must be given
                response.setError(400);
                logger.log(Level.WARNING, "Slot, offset and length must be given: " + request.toString());
                return response;
            }
            action = actionFactory.getAction(executionId);
            if (action != null) {
                logger.log(Level.FINEST, "Correctted file requested for node id (" + nodeId + "), storage (" + storage + ") slot (" + slot + ") id (" + correctedId + ")");
                File correctedFile = null;
                try {
                    // temporaryDir is given to the action as its directory. A CorrectionException
                    // is answered with 404 and is not logged, while a null result means the
                    // action's state does not allow the file and gives 503.
                    correctedFile = action.getCorrectedFile(slot, correctedId, offset, length, temporaryDir);
                } catch (CorrectionException exc) {
                    // ERROR CODE: File not found
                    response.setError(404);
                    return response;
                }
                if (correctedFile != null) {
                    response.setContentFile(correctedFile);
                } else {
                    response.setError(503);
                    logger.log(Level.WARNING, "Correction status doesn't allow get corrected file");
                }
            } else {
                response.setError(404);
                logger.log(Level.WARNING, "There is no CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
            }
            return response;
        } else if (rejectedStorageRoot.getDir(nodeId, storage).isLocked()) {
            // Register the execution as a failed correction action
            response.setError(503, "Storage is locked");
            logger.log(Level.WARNING, "Storage is locked: " + request.toString());
            // The action is built with the storage-wide createAction form whatever slots or files
            // were sent. It is marked STATE_FAILED without start() being called.
            action = actionFactory.createAction(streamId, nodeId, storage, executionId, diagLvl, startSlotTime, endSlotTime);
            action.setStatus(CorrectionAction.STATE_FAILED, "Storage is locked");
            return response;            
        } else if (slot == null) {
            // => correct storage
            action = actionFactory.getAction(executionId);
            if (action == null) {
                logger.log(Level.FINEST, "Correcting, only storage given");
                logger.finest("Sending request to createAction : streamID[" + streamId+"]," +
                        " nodeID["+nodeId+"]," +
                        " storage["+storage+"], executionID[" + executionId+"]," +
                        " diagLvl[" + diagLvl+"]," +
                        " startSlotTime[" + startSlotTime+"]," +
                        " endSlotTime[" + endSlotTime+"]"
                );
                // Storage-wide correction passes the optional startslot and endslot bounds, which
                // are -1 when not given.
                action = actionFactory.createAction(streamId, nodeId, storage, executionId, diagLvl, startSlotTime, endSlotTime);
                // Auto-commit and test mode are both set only when the parameter is exactly "1".
                // Test mode is set before start() is called.
                action.setAutoCommit("1".equals(autoCommit));
                if ("1".equals(testMode)) {
                    action.setTestMode();
                }
                action.start();
                response.setContent("OK");
            } else {
                response.setError(503);
                logger.log(Level.WARNING, "There is already CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
                return response;
            }
        } else if (fileId == null) {
            // => correct storage and slot
            action = actionFactory.getAction(executionId);
            if (action == null) {
                logger.log(Level.FINEST, "Correcting, storage and timeslot given");
                List<String> slots = new ArrayList<String>();

                // slots is a comma-separated list split as given, e.g. "s1,s2" becomes [s1, s2].
                // String.split drops trailing empty entries, so "s1,s2," gives the same two.
                String[] slotList = slot.split(",");
                for (int i = 0; i < slotList.length; i++) {
                    slots.add(slotList[i]);
                }

                // This form passes the slot list in place of time bounds, so startslot and endslot
                // are ignored here.
                action = actionFactory.createAction(streamId, nodeId, storage, executionId, diagLvl, slots);
                action.setAutoCommit("1".equals(autoCommit));
                if ("1".equals(testMode)) {
                    action.setTestMode();
                }
                action.start();
                response.setContent("OK");
            } else {
                response.setError(503);
                logger.log(Level.WARNING, "There is already CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
                return response;
            }
        } else {
            // => correct storage, slot and file
            action = actionFactory.getAction(executionId);
            if (action == null) {
                logger.log(Level.FINEST, "Correcting, storage, timeslot and files given");

                List<String> files = new ArrayList<String>();
                // files is split the same way as slots. Both lists go separately to createAction,
                // and only the file count and the first slot appear in the log.
                String[] fileList = fileId.split(",");
                for (int i = 0; i < fileList.length; i++) {
                    files.add(fileList[i]);
                }

                List<String> slots = new ArrayList<String>();
                String[] slotList = slot.split(",");
                for (int i = 0; i < slotList.length; i++) {
                    slots.add(slotList[i]);
                }
                logger.log(Level.FINEST, "Correcting " + files.size() + " from slot " + slots.get(0));

                action = actionFactory.createAction(streamId, nodeId, storage, executionId, diagLvl, slots, files);
                action.setAutoCommit("1".equals(autoCommit));
                if ("1".equals(testMode)) {
                    action.setTestMode();
                }
                action.start();
                response.setContent("OK");
            } else {
                response.setError(503);
                logger.log(Level.WARNING, "There is already CorrectionAction for node (" + nodeId + "), storage (" + storage + ")");
                return response;
            }
        }

        // Set correction action to test mode if parameter is given
        if (action != null && "1".equals(testMode)) {
            action.setTestMode();
        }

        return response;
    }

    /**
     * Writes rule code content to the temporary file
     * 
     * @param code rule code
     * @param file temporary file
     * @throws ORIException if temporary file cannot be written
     */
    private void writeFile(String code, File file) throws ORIException {
        PrintWriter out = null;
        try {
            // Creating all directories specified by temporary dir path
            File dir = new File(file.getParent());
            dir.mkdirs();

            // FileWriter uses the platform default charset. PrintWriter's print, flush and close
            // do not throw IOException, so the ORIException below covers failures to open the
            // file.
            out = new PrintWriter(new FileWriter(file));
            out.print(code);
        } catch (IOException exc) {
            // The message carries the file's absolute path and the text of the underlying
            // exception.
            throw new ORIException(new ELMessage("NODEMANAGER06011", file.getAbsolutePath(), exc.toString()));
        } finally {
            // out is still null when opening failed, and then there is nothing to flush or close.
            if (out != null) {
                out.flush();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
