package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.io.File;
import java.util.Map;

/**
 * Service interface for correction processing operations.
 * 
 * 
 */

public interface CorrectionService {

    /**
     * Read correction rule code and write to file. Executable format is granted to the file.
     * 
     * 
     * @param target
     *            target file
     * @param correctionRuleId
     *            correction rule
     * @throws DBException
     */
    public void loadCorrectionCode(File target, long correctionRuleId) throws DBException;

    /**
     * Read correction rule code and write to file. Executable format is granted to the file.
     * 
     * 
     * @param target
     *            target file
     * @param correctionRuleId
     *            correction rule
     * @param codeType
     *            code type
     * @throws DBException
     */
    void loadCorrectionCode(File target, long correctionRuleId, String codeType) throws DBException;

    /**
     * Return the correction state.
     * 
     * @param executionId
     *            correction execution id
     * @return correction state or null if executionId is invalid
     * @throws DBException
     *             general error during fetch
     */
    public String loadCorrectionState(long executionId) throws DBException;

    /**
     * Return the correction rule
     * 
     * @param executionId
     *            correction execution id
     * @return correction Rule Id, 0 if not found
     * @throws DBException
     *             general error during fetch
     */
    public long loadCorrectionRuleId(long executionId) throws DBException;

    /**
     * Update correction state for given execution id.
     * 
     * @param executionId
     *            correction execution id
     * @param state
     *            correction state
     * @throws DBException
     */
    public void updateCorrectionState(long executionId, String state) throws DBException;

    /**
     * Save total, hourly and per file statistics for given correction execution id.
     * 
     * @param executionId
     *            correction execution id
     * @param data
     *            statistics for the whole execution, per hour and per file
     * @throws DBException
     */
    public void saveCorrectionStats(long executionId, Map<String, Map<?, ?>> data) throws DBException;

    /**
     * Update correction rule code.
     * 
     * @param ruleId
     *            correction rule id
     * @param codeType
     *            correction code type (normally RuleCode)
     * @param rule
     *            correction executor
     * 
     * @throws DBException
     *             DBException
     */
    public void saveCorrectionRule(long ruleId, String codeType, File rule) throws DBException;

    /**
     * Crash recovery. Set state of not started executions to failed.
     * 
     * @param streamId
     *            stream id
     * @param nodeId
     *            node id
     * @param nodeHost
     *            node host
     * 
     * @return id of an execution that is not complete, aborted or failed
     * 
     * @throws DBException
     */
    public long crashRecovery(long streamId, long nodeId, String nodeHost) throws DBException;
}
