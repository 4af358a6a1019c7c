package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ScheduledCorrectionExecutions;
import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.util.Date;
import java.util.List;

/**
 * Scheduled correction executions Dao.
 */
public interface ScheduledCorrectionExecutionsDao
{

    /**
     * Returns scheduled correction executions for given scheduledExecutionId
     * 
     * @param execId
     *            scheduledExecutionId
     * @return Scheduled correction execution
     */
    ScheduledCorrectionExecutions getScheduledCorrectionExecutionByScheduledExecutionId(long execId)
            throws DaoException;


    /**
     * Returns scheduled correction executions for given execution Id
     * 
     * @param execId
     *            execution Id
     * @return Scheduled correction execution
     */
    ScheduledCorrectionExecutions getScheduledCorrectionExecutionByExecutionId(long execId) throws DaoException;


    /**
     * Save scheduled correction executions (used when new execution is being scheduled)
     */
    Long saveAndUpdateExecution(CorrectionExecutionsVO correctionExecVO, CorrectionRule correctionRule,
            SchedulingPattern schedulingPattern) throws DaoException;


    /**
     * Updates scheduled correction executions state (set committed time if state is complete)
     * 
     * @param execId
     *            execution Id
     * @param executionEndTime
     *            execution End Time
     * @param state
     *            correction state
     */
    void updateExecutionState(Long execId, Date executionEndTime, String state) throws DaoException;


    /**
     * Updates the scheduled correction execution of the given rule, stream, node and storage with the execution
     * details.
     * 
     * @param correctionRuleId
     *            correction Rule Id
     * @param streamId
     *            stream Id
     * @param nodeId
     *            nodeId
     * @param storage
     *            storage
     * @param execId
     *            execution Id
     * @param execTime
     *            execution time
     * @param host
     *            host name
     * @param state
     *            state
     */
    void updateExecutionStateWhenExecuted(long correctionRuleId, long streamId, long nodeId, String storage,
            Long execId, Date execTime, String host, String state) throws DaoException;


    /**
     * Updates states of the scheduled correction executions.
     * 
     * @param executions
     *            executions with the new states
     */
    void updateExecutionState(List<CorrectionExecutionsVO> executions) throws DaoException;


    /**
     * Delete execution from schedule correction executions.
     * 
     * @param execId
     *            execution Id
     */
    void deleteExecution(Long execId) throws DaoException;


    /**
     * Delete execution from schedule correction executions.
     * 
     * @param executionVOs
     *            executions to delete
     */
    void deleteExecution(List<CorrectionExecutionsVO> executionVOs) throws DaoException;

}
