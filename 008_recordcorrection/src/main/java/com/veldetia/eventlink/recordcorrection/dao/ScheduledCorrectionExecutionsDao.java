/*
 * Declares storage operations for scheduled correction executions, which tie a correction rule and
 * a cron4j scheduling pattern to the ordinary execution they produce.
 */
package com.veldetia.eventlink.recordcorrection.dao;

import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;
import com.veldetia.eventlink.recordcorrection.vo.ScheduledCorrectionExecutions;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.util.Date;
import java.util.List;

public interface ScheduledCorrectionExecutionsDao
{
    public ScheduledCorrectionExecutions getScheduledCorrectionExecutionByScheduledExecutionId(long execId) throws DaoException;

    public ScheduledCorrectionExecutions getScheduledCorrectionExecutionByExecutionId(long execId) throws DaoException;

    /**
     * Links the waiting scheduled entry to the execution, then stores a new scheduled entry and
     * returns its id.
     */
    public Long saveAndUpdateExecution(CorrectionExecutionsVO correctionExecVO, CorrectionRule correctionRule,
            SchedulingPattern schedulingPattern) throws DaoException;

    /**
     * Keyed by the linked execution id rather than by the scheduled entry's own id.
     */
    public void updateExecutionState(Long execId, Date execTime, String state) throws DaoException;

    /**
     * Update state field of executions with previous state 'SCHEDULED'
     * 
     * @param execId
     * @param execTime
     * @param state
     * @throws DaoException
     */
    public void updateExecutionStateWhenExecuted(long correctionRuleId, long streamId, long nodeId, String storage, Long execId, Date execTime,
            String host, String state) throws DaoException;

    /**
     * Copies each execution's state onto its linked scheduled entry.
     */
    public void updateExecutionState(List<CorrectionExecutionsVO> executions) throws DaoException;

    public void deleteExecution(Long execId) throws DaoException;

    /**
     * Removes scheduled entries linked to each listed execution.
     */
    public void deleteExecution(List<CorrectionExecutionsVO> execution) throws DaoException;

}
