/*
 * Moves correction rule code between the database and executable files, and keeps correction
 * execution records current. loadCorrectionCode fetches the code bytes for a rule and code type
 * and copies them to a file through writeFile, which then grants exec rights; saveCorrectionRule
 * does the reverse through blobContentService. State updates and crash recovery change the
 * executions table first and then mirror the change into scheduled executions when that DAO is
 * set, where a failure is only logged. saveCorrectionStats stores one total result, then one row
 * per hour and per file. DAO errors are logged and rethrown as DBException with a message code.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleCodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.ExecutionFileDao;
import com.veldetia.eventlink.core.nodemanager.dao.ExecutionHourDao;
import com.veldetia.eventlink.core.nodemanager.dao.ExecutionResultDao;
import com.veldetia.eventlink.core.nodemanager.dao.ScheduledCorrectionExecutionsDao;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCode;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCodeId;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFile;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFileId;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHour;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHourId;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionResult;
import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CorrectionServiceImpl implements CorrectionService {
    private static final Logger logger = Logger.getLogger( CorrectionServiceImpl.class.getName() );

    private CorrectionRuleCodeDao correctionRuleCodeDao;
    private CorrectionExecutionsDao correctionExecutionsDao;
    /**
     * Optional: when null, state changes are not mirrored into scheduled executions; every other
     * DAO must be set before use.
     */
    private ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao;
    private ExecutionResultDao executionResultDao;
    private CorrectionRuleDao correctionRuleDao;
    private ExecutionFileDao executionFileDao;
    private ExecutionHourDao executionHourDao;
    /**
     * Used only by saveCorrectionRule to read a rule file into a byte array.
     */
    private BlobContentService blobContentService;

    public CorrectionRuleCodeDao getCorrectionRuleCodeDao(){
        return correctionRuleCodeDao;
    }
    public void setCorrectionRuleCodeDao(CorrectionRuleCodeDao correctionRuleCodeDao) {
        this.correctionRuleCodeDao = correctionRuleCodeDao;
    }
    public CorrectionExecutionsDao getCorrectionExecutionsDao(){
        return correctionExecutionsDao;
    }
    public void setCorrectionExecutionsDao(CorrectionExecutionsDao correctionExecutionDao) {
        this.correctionExecutionsDao = correctionExecutionDao;
    }
    public ScheduledCorrectionExecutionsDao getScheduledCorrectionExecutionsDao(){
        return scheduledCorrectionExecutionsDao;
    }
    public void setScheduledCorrectionExecutionsDao(ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao) {
        this.scheduledCorrectionExecutionsDao = scheduledCorrectionExecutionsDao;
    }
    public ExecutionResultDao getExecutionResultDao(){
        return executionResultDao;
    }
    public void setExecutionResultDao(ExecutionResultDao executionResultDao) {
        this.executionResultDao = executionResultDao;
    }
    public CorrectionRuleDao getCorrectionRuleDao(){
        return correctionRuleDao;
    }
    public void setCorrectionRuleDao(CorrectionRuleDao correctionRuleDao) {
        this.correctionRuleDao = correctionRuleDao;
    }
    public ExecutionFileDao getExecutionFileDao(){
        return executionFileDao;
    }
    public void setExecutionFileDao(ExecutionFileDao executionFileDao) {
        this.executionFileDao = executionFileDao;
    }
    public ExecutionHourDao getExecutionHourDao(){
        return executionHourDao;
    }
    public void setExecutionHourDao(ExecutionHourDao executionHourDao) {
        this.executionHourDao = executionHourDao;
    }
    public BlobContentService getBlobContentService(){
        return blobContentService;
    }
    public void setBlobContentService(BlobContentService blobContentService) {
        this.blobContentService = blobContentService;
    }

    public void loadCorrectionCode(File target, long correctionRuleId) throws DBException {
        // Delegates with the fixed code type "RuleCode".
        loadCorrectionCode(target, correctionRuleId, "RuleCode");
    }

    /**
     * A missing rule code is logged at SEVERE and raised as NODEMANAGER06004 with the rule id and
     * code type in the text; DAO errors get the same code. On success the target file holds the
     * code and has exec rights.
     */
    public void loadCorrectionCode(File target, long correctionRuleId, String codeType) throws DBException {
        try {
            CorrectionRuleCode code = correctionRuleCodeDao.getRuleCode(correctionRuleId, codeType);
            if (code == null) {
                StringBuilder s = new StringBuilder();
                s.append("Unable to find correction rule code with correctionRuleId ");
                s.append(correctionRuleId);
                s.append(" and codeType ");
                s.append(codeType);
                logger.log(Level.SEVERE, s.toString());
                throw new DBException(new ELMessage("NODEMANAGER06004", s.toString()));
            }
            // The stored byte array is wrapped in a stream so writeFile can copy it in chunks.
            writeFile(new ByteArrayInputStream(code.getRuleCode()), target);
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
        }
    }

    /**
     * An unknown execution id returns null instead of throwing; only DAO failures throw.
     */
    public String loadCorrectionState(long executionId) throws DBException {
        try {
            CorrectionExecutionsVO execution = correctionExecutionsDao
                .getCorrectionExecution(executionId);
            if (execution == null) {
                return null;
            } else {
                return execution.getState();
            }
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
        }
    }

    /**
     * Returns 0 for an unknown execution id, using the same lookup as loadCorrectionState.
     */
    public long loadCorrectionRuleId(long executionId) throws DBException {
        try {
            CorrectionExecutionsVO execution = correctionExecutionsDao
                .getCorrectionExecution(executionId);
            if (execution == null) {
                return 0;
            } else {
                return execution.getCorrectionRuleId();
            }
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
        }
    }

    /**
     * A missing execution is thrown as NODEMANAGER10018 carrying the id. The state and a fresh
     * exec time are written to the executions record first, and the scheduled record then receives
     * the same exec time and state. If only the scheduled update fails, the error is logged and
     * the executions record keeps the new state.
     */
    public void updateCorrectionState(long executionId, String state) throws DBException {
        try {
            CorrectionExecutionsVO execution = correctionExecutionsDao
                .getCorrectionExecution(executionId);
            if (execution == null) {
                StringBuilder s = new StringBuilder();
                s.append("Unable to find correction execution with executionId ");
                s.append(executionId);
                s.append(" for update");
                logger.log(Level.SEVERE, s.toString());
                throw new DBException(new ELMessage("NODEMANAGER10018", executionId));
            }
            execution.setState(state);
            execution.setExecTime(new Timestamp(new Date().getTime()));
            correctionExecutionsDao.updateExecution(execution);
            if (scheduledCorrectionExecutionsDao != null) {
                try {
                    this.scheduledCorrectionExecutionsDao.updateExecutionState(executionId, execution.getExecTime(),
                        state);
                } catch (DaoException ex) {
                    logger.severe("Unable to update record in Scheduled Correction Executions due to errorMessage[" +
                        ex.getMessage() + "]");
                }
            }
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
        }
    }

    /**
     * data must hold the keys total, hours and files, each mapping to a Map, or a
     * NullPointerException follows. The total map becomes one ExecutionResult; the values of hours
     * and files are rows and their keys are unused. A failing save throws NODEMANAGER10018 and
     * stops at that row, without removing rows saved before it.
     */
    public void saveCorrectionStats(long executionId, Map<String, Map<?, ?>> data) throws DBException {
        logger.log(Level.FINEST, "Adding results");
        Map<?, ?> total = data.get("total");
        ExecutionResult result = new ExecutionResult();
        result.setExecutionId(executionId);
        // The casts fix the value types: startedat any Date, finishedat a Timestamp, the counts
        // Long; other types raise ClassCastException.
        result.setStartedAt((Date) total.get("startedat"));
        result.setFinishedAt((Timestamp) total.get("finishedat"));
        result.setTotalFiles((Long) total.get("totalfiles"));
        result.setTotalRecords((Long) total.get("totalrecords"));
        result.setRecordMatched((Long) total.get("recordsmatched"));
        result.setTotalBytes((Long) total.get("totalbytes"));
        try {
            executionResultDao.save(result);
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER10018", executionId));
        }

        logger.log(Level.FINEST, "Adding hours");
        Collection<?> row = ((Map) data.get("hours")).values();
        Iterator<?> iter = row.iterator();
        while (iter.hasNext()) {
            Map rowEntry = (Map) iter.next();
            String slot = (String) rowEntry.get("rejectiontime");
            // The rejection time slot is read as yyyyMMddHH, in the default time zone. Example:
            // "2024031514" becomes 15 March 2024 14:00:00; Calendar months are 0-based, hence the
            // -1. Minutes, seconds and milliseconds are zeroed.
            Calendar rejectTime = Calendar.getInstance();
            // Cleared first because the six-argument set leaves milliseconds untouched and
            // Calendar.getInstance starts from the current time; without this each slot would
            // carry the current millisecond and equal hours would not give equal keys.
            rejectTime.set(Calendar.MILLISECOND, 0);
            rejectTime.set(Integer.parseInt(slot.substring(0, 4)), Integer.parseInt(slot.substring(4, 6)) - 1,
                Integer.parseInt(slot.substring(6, 8)), Integer.parseInt(slot.substring(8, 10)), 0, 0);

            ExecutionHourId hourId = new ExecutionHourId();
            hourId.setExecutionId(executionId);
            // The slot and the execution id form the hour row key, so two rows with the same
            // rejectiontime for one execution share a key.
            hourId.setTimeSlot(new Timestamp(rejectTime.getTime().getTime()));

            ExecutionHour hour = new ExecutionHour();
            hour.setId(hourId);
            hour.setTotalFiles((Long) rowEntry.get("totalfiles"));
            hour.setTotalRecords((Long) rowEntry.get("totalrecords"));
            hour.setRecordsMatched((Long) rowEntry.get("recordsmatched"));
            hour.setTotalBytes((Long) rowEntry.get("totalbytes"));
            try {
                executionHourDao.save(hour);
            } catch (DaoException ex) {
                logger.log(Level.SEVERE, ex.toString(), ex);
                throw new DBException(new ELMessage("NODEMANAGER10018", executionId));
            }
        }

        logger.log(Level.FINEST, "Adding files");
        // File rows go through the same steps as hour rows, with inputid and filename added.
        row = ((Map) data.get("files")).values();
        Iterator<?> iter1 = row.iterator();
        while (iter1.hasNext()) {
            // Rows here are cast to HashMap, so each value must be a HashMap or subclass, unlike
            // the hour rows, which accept any Map.
            Map rowEntry = (HashMap) iter1.next();
            String slot = (String) rowEntry.get("rejectiontime");
            // Same yyyyMMddHH slot parsing and millisecond clearing as the hour rows.
            Calendar rejectTime = Calendar.getInstance();
            rejectTime.set(Calendar.MILLISECOND, 0);
            rejectTime.set(Integer.parseInt(slot.substring(0, 4)), Integer.parseInt(slot.substring(4, 6)) - 1,
                Integer.parseInt(slot.substring(6, 8)), Integer.parseInt(slot.substring(8, 10)), 0, 0);

            ExecutionFileId fileId = new ExecutionFileId();
            fileId.setExecutionId(executionId);
            fileId.setTimeSlot(new Timestamp(rejectTime.getTime().getTime()));
            // The file row key is execution id, hour slot and inputid.
            fileId.setInputId((String) rowEntry.get("inputid"));

            ExecutionFile file = new ExecutionFile();
            file.setId(fileId);
            file.setFilename((String) rowEntry.get("filename"));
            file.setTotalRecords((Long) rowEntry.get("totalrecords"));
            file.setRecordsMatched((Long) rowEntry.get("recordsmatched"));
            file.setTotalBytes((Long) rowEntry.get("totalbytes"));
            try {
                executionFileDao.save(file);
            } catch (DaoException ex) {
                logger.log(Level.SEVERE, ex.toString(), ex);
                throw new DBException(new ELMessage("NODEMANAGER10018", executionId));
            }
        }
    }

    /**
     * Reads the whole rule file into memory and saves it under the rule id and code type. Read
     * failures become NODEMANAGER06003 and DAO failures NODEMANAGER06004, both logged first.
     */
    public void saveCorrectionRule(long ruleId, String codeType, File rule) throws DBException {
        try {
        	
        	byte[] ruleCode = blobContentService.writeFileToBytes(rule);
        	
            CorrectionRuleCodeId id = new CorrectionRuleCodeId();
            id.setCorrectionRuleId(ruleId);
            id.setCodeType(codeType);
            CorrectionRuleCode code = new CorrectionRuleCode();
            code.setId(id);
            code.setRuleCode(ruleCode);
            correctionRuleCodeDao.save(code);
            ruleCode = null;
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06003", ex.toString()));
        }
    }

    /**
     * First marks this stream, node and host's executions in STATE_NOTSTARTED as STATE_FAILED, and
     * passes the list the DAO returns on to scheduled executions when that DAO is set. Then asks
     * for the id of an execution whose state is none of complete, aborted or failed.
     */
    public long crashRecovery(long streamId, long nodeId, String hostName) throws DBException {
        try {
            List<CorrectionExecutionsVO> executions = correctionExecutionsDao.updateExecutionState(streamId, nodeId,
                hostName, CorrectionAction.STATE_NOTSTARTED, CorrectionAction.STATE_FAILED);

            if( scheduledCorrectionExecutionsDao !=null){
                try {
                    // A failure here is only logged, so the failed states already written stay and
                    // the lookup below still runs.
                    scheduledCorrectionExecutionsDao.updateExecutionState(executions);
                } catch (DaoException ex) {
                    logger.severe("Unable to update record in Scheduled Correction Executions due to errorMessage["+ex.getMessage()+"]");
                }
            }
            return correctionExecutionsDao.findExecutionIdNotWithStates(streamId, nodeId, hostName,
                CorrectionAction.STATE_COMPLETE, CorrectionAction.STATE_ABORTED, CorrectionAction.STATE_FAILED);
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
        }
    }
    /**
     * Copies the stream into file, creating missing parent directories, then grants exec rights.
     * file must have a parent path, because new File(null) throws NullPointerException. Copy
     * errors become NODEMANAGER06011 with the absolute path.
     */
    private void writeFile(InputStream inputStream, File file) throws DBException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try{
            File dir = new File(file.getParent());
            // The mkdirs result is not checked; if the directory still does not exist, opening the
            // output stream fails and lands in the IOException branch.
            dir.mkdirs();
            in = new BufferedInputStream(inputStream);
            out = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte rule is written as
            // 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1)
                out.write(buffer, 0, length);
            out.flush();
            buffer = null;
        }
        catch(IOException e){
            throw new DBException(new ELMessage("NODEMANAGER06011", file.getAbsolutePath(), e.toString()));
        }
        finally{
            // Flush and close run on success and failure alike; their own IOExceptions are ignored
            // so they never replace the copy error or fail a completed copy.
            if (out != null) {
                try { out.flush();} catch (IOException ign) {}
            }
            if (out != null) {
                try { out.close();} catch (IOException ign) {}
            }
            // Closing the buffered stream also closes the ByteArrayInputStream it wraps.
            if (in != null) {
                try { in.close();} catch (IOException ign) {}
            }
        }
        try{
            // Reached only after a successful copy with the streams closed; a FileException
            // becomes a DBException built from its message, NODEMANAGER06012 and the path.
            FileOperations.addExecRights(file);
        }
        catch(FileException e){
            throw new DBException(new ELMessage(e.getMsg(),"NODEMANAGER06012", file.getAbsolutePath()));
        }

    }
}
