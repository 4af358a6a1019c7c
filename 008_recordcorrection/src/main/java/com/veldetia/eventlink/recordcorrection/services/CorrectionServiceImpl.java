/*
 * Moves correction data between the database DAOs and the local file system for the
 * CorrectionService interface. Rule code is loaded as bytes from CorrectionRuleCodeDao and written
 * to disk by writeFile, or read from a file through BlobContentService and stored under a rule id
 * and code type. Execution records are read and updated through CorrectionExecutionsDao, and state
 * changes are also mirrored to ScheduledCorrectionExecutionsDao when one is set, where a failure
 * is only logged. Statistics maps become one result row plus per-hour and per-file rows. Other
 * DaoExceptions are logged and rethrown as DBException with an ELMessage code.
 */
package com.veldetia.eventlink.recordcorrection.services;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleCodeDao;
import com.veldetia.eventlink.core.nodemanager.dao.CorrectionRuleDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.ExecutionFileDao;
import com.veldetia.eventlink.core.nodemanager.dao.ExecutionHourDao;
import com.veldetia.eventlink.core.nodemanager.dao.ExecutionResultDao;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCode;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRuleCodeId;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFile;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFileId;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHour;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHourId;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionResult;
import com.veldetia.eventlink.core.nodemanager.service.BlobContentService;
import com.veldetia.eventlink.core.nodemanager.service.CorrectionService;
import com.veldetia.eventlink.recordcorrection.dao.CorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.dao.ScheduledCorrectionExecutionsDao;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CorrectionServiceImpl implements CorrectionService {
	private final static Logger logger = Logger.getLogger(CorrectionServiceImpl.class.getName());
	
	/**
	 * Collaborators are only assigned through the setters, so each one must be set before the
	 * methods that use it run.
	 */
	private CorrectionRuleCodeDao correctionRuleCodeDao;
	private CorrectionExecutionsDao correctionExecutionsDao;
	/**
	 * The only collaborator that may stay null: both mirror updates check it and skip the
	 * scheduled table when it is unset.
	 */
	private ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao;
	private ExecutionResultDao executionResultDao;
	private CorrectionRuleDao correctionRuleDao;
	private ExecutionFileDao executionFileDao;
	private ExecutionHourDao executionHourDao;
	private BlobContentService blobContentService;

	public CorrectionRuleCodeDao getCorrectionRuleCodeDao() {
		return correctionRuleCodeDao;
	}

	public void setCorrectionRuleCodeDao(CorrectionRuleCodeDao correctionRuleCodeDao) {
		this.correctionRuleCodeDao = correctionRuleCodeDao;
	}

	public CorrectionExecutionsDao getCorrectionExecutionsDao() {
		return correctionExecutionsDao;
	}

	public void setCorrectionExecutionsDao(CorrectionExecutionsDao correctionExecutionDao) {
		this.correctionExecutionsDao = correctionExecutionDao;
	}

	public ScheduledCorrectionExecutionsDao getScheduledCorrectionExecutionsDao() {
		return scheduledCorrectionExecutionsDao;
	}

	public void setScheduledCorrectionExecutionsDao(ScheduledCorrectionExecutionsDao scheduledCorrectionExecutionsDao) {
		this.scheduledCorrectionExecutionsDao = scheduledCorrectionExecutionsDao;
	}

	public ExecutionResultDao getExecutionResultDao() {
		return executionResultDao;
	}

	public void setExecutionResultDao(ExecutionResultDao executionResultDao) {
		this.executionResultDao = executionResultDao;
	}

	public CorrectionRuleDao getCorrectionRuleDao() {
		return correctionRuleDao;
	}

	public void setCorrectionRuleDao(CorrectionRuleDao correctionRuleDao) {
		this.correctionRuleDao = correctionRuleDao;
	}

	public ExecutionFileDao getExecutionFileDao() {
		return executionFileDao;
	}

	public void setExecutionFileDao(ExecutionFileDao executionFileDao) {
		this.executionFileDao = executionFileDao;
	}

	public ExecutionHourDao getExecutionHourDao() {
		return executionHourDao;
	}

	public void setExecutionHourDao(ExecutionHourDao executionHourDao) {
		this.executionHourDao = executionHourDao;
	}
	
	public BlobContentService getBlobContentService() {
		return blobContentService;
	}

	public void setBlobContentService(BlobContentService blobContentService) {
		this.blobContentService = blobContentService;
	}

	/**
	 * Uses the "RuleCode" code type, so this call loads the same row as the three-argument form
	 * given that value.
	 */
	public void loadCorrectionCode(File target, long correctionRuleId) throws DBException {
		loadCorrectionCode(target, correctionRuleId, "RuleCode");
	}
	
	public void loadCorrectionCode(File target, long correctionRuleId, String codeType) throws DBException {
		try {
			// The row is looked up by rule id and code type, the same pair saveCorrectionRule puts
			// into the composite id, so code stored there is what is loaded here.
			CorrectionRuleCode code = correctionRuleCodeDao.getRuleCode(correctionRuleId, codeType);
			if (code == null) {
				StringBuilder s = new StringBuilder();
				s.append("Unable to find correction rule code with correctionRuleId ");
				s.append(correctionRuleId);
				s.append(" and codeType ");
				s.append(codeType);
				logger.log(Level.SEVERE, s.toString());
				// This DBException is not a DaoException, so it leaves the method directly rather
				// than through the catch below.
				throw new DBException(new ELMessage("NODEMANAGER06004", s.toString()));
			} else {
				// The whole rule code is held in memory as a byte array. writeFile creates the
				// parent directories and marks the written file executable.
				writeFile(new ByteArrayInputStream(code.getRuleCode()), target);
			}
		} catch (DaoException ex) {
			logger.log(Level.SEVERE, ex.toString(), ex);
			throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
		}
	}

	/**
	 * Returns null when no execution exists, so callers need a null check to tell a missing
	 * execution from a stored state.
	 */
	public String loadCorrectionState(long executionId) throws DBException {
		try {
			CorrectionExecutionsVO execution = correctionExecutionsDao.getCorrectionExecution(executionId);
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
	 * Returns 0 when no execution exists, and the rule id otherwise.
	 */
	public long loadCorrectionRuleId(long executionId) throws DBException {
		try {
			CorrectionExecutionsVO execution = correctionExecutionsDao.getCorrectionExecution(executionId);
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

	public void updateCorrectionState(long executionId, String state) throws DBException {
		try {
			CorrectionExecutionsVO execution = correctionExecutionsDao.getCorrectionExecution(executionId);
			if (execution == null) {
				StringBuilder s = new StringBuilder();
				s.append("Unable to find correction execution with executionId ");
				s.append(executionId);
				s.append(" for update");
				logger.log(Level.SEVERE, s.toString());
				// Unlike the other failures, this message carries only the execution id, not
				// exception text.
				throw new DBException(new ELMessage("NODEMANAGER10018", Long.valueOf(executionId)));
			} else {
				execution.setState(state);
				// The timestamp is taken once and reused, so the commit time and the scheduled
				// mirror both get exactly the same instant as lastExecTime.
				execution.setLastExecTime(new Timestamp(new java.util.Date().getTime()));
				// Only STATE_COMPLETE sets the commit time; any other state leaves the commit time
				// as it was loaded.
				if (CorrectionAction.STATE_COMPLETE.equals(state)) {
					execution.setCommitedTime(execution.getLastExecTime());
				}
				// The main record is written before the mirror, so a mirror failure still leaves
				// the new state saved here.
				correctionExecutionsDao.updateExecution(execution);
				if(scheduledCorrectionExecutionsDao != null) {
					try {
						scheduledCorrectionExecutionsDao.updateExecutionState(
								Long.valueOf(executionId),execution.getLastExecTime(),state);
					} catch (DaoException ex) {
						// Logged without a stack trace and not rethrown, so the caller sees
						// success.
						logger.severe("Unable to update record in Scheduled Correction Executions due to errorMessage["+ex.getMessage()+"]");
					}
				}
			}
		} catch (DaoException ex) {
			logger.log(Level.SEVERE, ex.toString(), ex);
			throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
		}
	}

	/**
	 * Expects "total" to be a map holding startedat as a Date, finishedat as a Timestamp and Long
	 * counts, and "hours" and "files" to be maps whose values are row maps. A missing key gives a
	 * NullPointerException and a wrong value type a ClassCastException. The result row is saved
	 * first, then each hour row, then each file row, and the first save that fails ends the
	 * method.
	 */
	@SuppressWarnings("unchecked")
	public void saveCorrectionStats(long executionId, Map<String, Map<?,?>> data) throws DBException {
		logger.log(Level.FINEST, "Adding results");
		Map<?,?> total = data.get("total");
		ExecutionResult result = new ExecutionResult();

		result.setExecutionId(executionId);
		result.setStartedAt((java.util.Date)total.get("startedat"));
		result.setFinishedAt((java.sql.Timestamp)total.get("finishedat"));
		result.setTotalFiles((Long)total.get("totalfiles"));
		result.setTotalRecords((Long)total.get("totalrecords"));
		result.setRecordMatched((Long)total.get("recordsmatched"));
		result.setTotalBytes((Long)total.get("totalbytes"));			
		
		try {
			executionResultDao.save(result);
		} catch (DaoException ex) {
			logger.log(Level.SEVERE, ex.toString(), ex);
			// A failed save of the result, hour or file rows is reported with this execution-id
			// message, not with the exception text.
			throw new DBException(new ELMessage("NODEMANAGER10018", Long.valueOf(executionId)));
		}
		
		logger.log(Level.FINEST, "Adding hours");
		
		// Only the values are read; the keys of the hours map play no part, and rows are saved in
		// the map's iteration order.
		Collection<?> row = data.get("hours").values();
		Iterator<?> i = row.iterator();		
		while(i.hasNext()) {
			Map rowEntry = (Map)i.next();			
			String slot = (String)rowEntry.get("rejectiontime");

			// Time slot is formatted as yyyyMMddHH
			Calendar rejectTime = Calendar.getInstance();
			// The slot must hold at least ten digits as yyyyMMddHH; a shorter string throws
			// StringIndexOutOfBoundsException and a non-digit throws NumberFormatException,
			// neither caught here. The month is zero-based in Calendar, so "2023071514" becomes
			// July 15, 14:00, with minutes, seconds and milliseconds zeroed.
			rejectTime.set(Integer.parseInt(slot.substring(0,4)), Integer.parseInt(slot.substring(4,6))-1, Integer.parseInt(slot.substring(6,8)), Integer.parseInt(slot.substring(8,10)), 0, 0);
			rejectTime.set(Calendar.MILLISECOND, 0);
						
			ExecutionHourId hourId = new ExecutionHourId();
			hourId.setExecutionId(executionId);
			// Calendar.getInstance uses the JVM default time zone, so the same slot string maps to
			// different stored instants on hosts set to different zones.
			hourId.setTimeSlot(new Timestamp(rejectTime.getTime().getTime()));
			
			ExecutionHour hour = new ExecutionHour();
			hour.setId(hourId);
			// Counts are cast straight to Long; an absent entry is passed on as null.
			hour.setTotalFiles((Long)rowEntry.get("totalfiles"));
			hour.setTotalRecords((Long)rowEntry.get("totalrecords"));
			hour.setRecordsMatched((Long)rowEntry.get("recordsmatched"));
			hour.setTotalBytes((Long)rowEntry.get("totalbytes"));
		
			try {
				executionHourDao.save(hour);
			} catch (DaoException ex) {
				logger.log(Level.SEVERE, ex.toString(), ex);
				throw new DBException(new ELMessage("NODEMANAGER10018", Long.valueOf(executionId)));
			}		
		}
		
		logger.log(Level.FINEST, "Adding files");
		
		row = data.get("files").values();
		i = row.iterator();		
		while(i.hasNext()) {
			// Each row must be a HashMap here, unlike the hours loop, which accepts any Map; other
			// map types throw ClassCastException.
			Map rowEntry = (HashMap)i.next();			
			String slot = (String)rowEntry.get("rejectiontime");
			
			// Same yyyyMMddHH parsing as for hours, a whole hour.
			Calendar rejectTime = Calendar.getInstance();
			rejectTime.set(Integer.parseInt(slot.substring(0,4)), Integer.parseInt(slot.substring(4,6))-1, Integer.parseInt(slot.substring(6,8)), Integer.parseInt(slot.substring(8,10)), 0, 0);
			rejectTime.set(Calendar.MILLISECOND, 0);
			
			ExecutionFileId fileId = new ExecutionFileId();
			fileId.setExecutionId(executionId);
			fileId.setTimeSlot(new Timestamp(rejectTime.getTime().getTime()));
			// Each file row is keyed by execution id, hour slot and input id, so one execution can
			// hold rows for several inputs in the same hour.
			fileId.setInputId((String)rowEntry.get("inputid"));			
		
			ExecutionFile file = new ExecutionFile();
			file.setId(fileId);
			file.setFilename((String)rowEntry.get("filename"));
			file.setTotalRecords((Long)rowEntry.get("totalrecords"));
			file.setRecordsMatched((Long)rowEntry.get("recordsmatched"));
			file.setTotalBytes((Long)rowEntry.get("totalbytes"));
			try {
				executionFileDao.save(file);
			} catch (DaoException ex) {
				logger.log(Level.SEVERE, ex.toString(), ex);
				throw new DBException(new ELMessage("NODEMANAGER10018", Long.valueOf(executionId)));
			}	
		}
	}	

	public void saveCorrectionRule(long ruleId, String codeType, File rule) throws DBException {
		try {
			// Reads the whole rule file into memory before anything is saved.
			byte[] ruleCode = blobContentService.writeFileToBytes(rule);
			
			CorrectionRuleCodeId id = new CorrectionRuleCodeId();
			id.setCorrectionRuleId(ruleId);
			id.setCodeType(codeType);
			
			CorrectionRuleCode code = new CorrectionRuleCode();
			code.setId(id);
			code.setRuleCode(ruleCode);
			// The code is saved under the rule id and code type, the same pair loadCorrectionCode
			// uses for its lookup.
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
	 * Asks the DAO to update executions of this stream, node and storage using STATE_NOTSTARTED
	 * and STATE_FAILED. It then mirrors the executions it gets back to the scheduled table, and
	 * returns an execution id from the DAO's lookup.
	 */
	public long crashRecovery(long streamId, long nodeId, String storage) throws DBException {
        try {	        		        		        		        
    		List<CorrectionExecutionsVO> executions = correctionExecutionsDao.updateExecutionState(streamId, nodeId, storage, 
    				CorrectionAction.STATE_NOTSTARTED, CorrectionAction.STATE_FAILED);
    		
    		if(scheduledCorrectionExecutionsDao != null){
    			try{
    				// The mirror receives the list returned by the main update, so it only touches
    				// the executions that update reported.
    				scheduledCorrectionExecutionsDao.updateExecutionState(executions);    				
		        } catch (DaoException ex) {
					logger.severe("Unable to update record in Scheduled Correction Executions due to errorMessage["+ ex.getMessage()+"]");
				}
		    }

    		// The lookup runs after the state update, so any execution it just set to STATE_FAILED
    		// is excluded along with complete and aborted ones.
    		return correctionExecutionsDao.findExecutionIdNotWithStates(streamId, nodeId, storage, 
    				CorrectionAction.STATE_COMPLETE, CorrectionAction.STATE_ABORTED, CorrectionAction.STATE_FAILED);
        } catch (DaoException ex) {
            logger.log(Level.SEVERE, ex.toString(), ex);
            throw new DBException(new ELMessage("NODEMANAGER06004", ex.toString()));
        }
	}
            
	/**
	 * Copies the stream to the file, closes both streams, and only then adds execute rights to the
	 * file.
	 */
	private void writeFile(InputStream inputStream, File file) throws DBException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		byte[] buffer;
		try {
			// The target must have a parent path: a bare file name makes getParent return null,
			// which makes this constructor throw NullPointerException. The result of mkdirs is not
			// checked, so a directory that cannot be created shows up as an IOException from
			// FileOutputStream, reported with the file path.
			File dir = new File(file.getParent());
			dir.mkdirs();
			in = new BufferedInputStream(inputStream);
			out = new BufferedOutputStream(new FileOutputStream(file));
			// Copies in chunks of up to 1024 bytes until read returns -1; for example, 2500 bytes
			// are written as 1024, 1024 and 452.
			buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
			buffer = null;
		} catch (IOException e) {
			throw new DBException(new ELMessage("NODEMANAGER06011", file.getAbsolutePath(), e.toString()));
		} finally {
			// Flush and close errors are swallowed so cleanup always reaches the input stream; the
			// final write was already flushed in the copy step, where its failure is reported.
			if (out != null) {
				try {
					out.flush();
				} catch (IOException ign) { }
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ign) { }
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ign) { }
			}
		}
		
		// Add execute rights.
		try {
			// Runs only after the copy succeeded and the streams were closed. A failure is
			// reported with the message taken from the FileException.
			FileOperations.addExecRights(file);
		} catch(FileException e) {
			throw new DBException(new ELMessage(e.getMsg(), "NODEMANAGER06012", file.getAbsolutePath()));
		}
	}
}
