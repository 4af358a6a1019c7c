/*
 * Maintains scheduled correction execution rows, each linked to an ordinary correction execution
 * through its executionId field, using the inherited AbstractDao operations and numbered HQL
 * parameters. A row is found either by its own scheduledExecutionId or by that link. When a
 * scheduled run starts, saveAndUpdateExecution moves the matching SCHEDULED row onto the new
 * execution and then stores a fresh scheduled row. State changes made to executions are mirrored
 * onto their linked rows by the update methods, and the delete methods remove rows by the
 * execution link.
 */
package com.veldetia.eventlink.recordcorrection.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.AbstractDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;
import com.veldetia.eventlink.recordcorrection.vo.ScheduledCorrectionExecutions;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.util.Date;
import java.util.List;

@ExcludeObfuscate
public class ScheduledCorrectionExecutionsDaoImpl extends AbstractDao implements ScheduledCorrectionExecutionsDao
{
    @Override
    public ScheduledCorrectionExecutions getScheduledCorrectionExecutionByScheduledExecutionId(long execId) throws DaoException
    {
        // This lookup uses the row's own primary key, not the linked execution id.
        Object obj = super.load(ScheduledCorrectionExecutions.class, execId);

        return (obj == null) ? null : (ScheduledCorrectionExecutions) obj;
    }

    @Override
    public ScheduledCorrectionExecutions getScheduledCorrectionExecutionByExecutionId(long execId) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(ScheduledCorrectionExecutions.class.getName());
        hql.append(" where executionId = ?1");

        // If several rows share one executionId, only the first one returned is used.
        List<ScheduledCorrectionExecutions> executions = super.find(hql.toString(), Long.valueOf(execId));
        return (executions.size() == 0) ? null : executions.get(0);
    }

    @Override
    public Long saveAndUpdateExecution(CorrectionExecutionsVO correctionExecVO, CorrectionRule correctionRule, SchedulingPattern schedulingPattern)
            throws DaoException
    {
        // The existing SCHEDULED row is updated before the new row is saved, so that query cannot
        // match the row added just after.
        updateExecutionStateWhenExecuted(correctionExecVO.getCorrectionRuleId(), correctionExecVO.getStreamId(), correctionExecVO.getNodeId(),
                correctionExecVO.getStorage(), correctionExecVO.getExecId(), correctionExecVO.getExecTime(), correctionExecVO.getHost(),
                correctionExecVO.getState());

        ScheduledCorrectionExecutions execution = new ScheduledCorrectionExecutions(correctionExecVO, correctionRule, schedulingPattern);
        super.save(execution);

        return execution.getScheduledExecutionId();
    }

    @Override
    public void updateExecutionState(Long execId, Date execTime, String state) throws DaoException
    {
        // execId is unboxed for the lookup, so it must not be null.
        ScheduledCorrectionExecutions scheduledCorrectionExecutions = getScheduledCorrectionExecutionByExecutionId(execId);
        if (scheduledCorrectionExecutions != null)
        {
            // The committed time is set only on COMPLETE; for any other state it keeps its
            // previous value.
            if (CorrectionAction.STATE_COMPLETE.equals(state))
            {
                scheduledCorrectionExecutions.setCommittedTime(execTime);
            }
            scheduledCorrectionExecutions.setState(state);
            super.update(scheduledCorrectionExecutions);
        }
    }

    @Override
    public void updateExecutionStateWhenExecuted(long correctionRuleId, long streamId, long nodeId, String storage, Long execId, Date execTime,
            String host, String state) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(ScheduledCorrectionExecutions.class.getName());
        hql.append(" where correctionRuleId = ?1 and streamId = ?2 and nodeId = ?3 and storage = ?4 and state = ?5");

        // Only rows still in SCHEDULED state are matched; host and execId are written but are not
        // part of the filter.
        List<ScheduledCorrectionExecutions> executions = super.find(
                hql.toString(),
                new Object[] { Long.valueOf(correctionRuleId), Long.valueOf(streamId), Long.valueOf(nodeId), storage,
                        CorrectionAction.STATE_SCHEDULED });
        // When several SCHEDULED rows match the rule, stream, node and storage, only the first one
        // is linked to the execution.
        ScheduledCorrectionExecutions scheduledCorrectionExecutions = (executions.size() == 0) ? null : executions.get(0);

        if (scheduledCorrectionExecutions != null)
        {
            scheduledCorrectionExecutions.setExecutionId(execId);
            scheduledCorrectionExecutions.setLastExecutionTime(execTime);
            scheduledCorrectionExecutions.setHost(host);
            scheduledCorrectionExecutions.setState(state);
            super.update(scheduledCorrectionExecutions);
        }
    }

    @Override
    public void updateExecutionState(List<CorrectionExecutionsVO> executions) throws DaoException
    {
        if (!executions.isEmpty())
        {
            for (CorrectionExecutionsVO execution : executions)
            {
                // Only the state is copied; execution time and host are left unchanged, and
                // executions without a linked row are skipped.
                ScheduledCorrectionExecutions scheduledCorrectionExecutions = getScheduledCorrectionExecutionByExecutionId(execution.getExecId());
                if (scheduledCorrectionExecutions != null)
                {
                    scheduledCorrectionExecutions.setState(execution.getState());
                    super.update(scheduledCorrectionExecutions);
                }
            }
        }
    }

    @Override
    public void deleteExecution(Long execId) throws DaoException
    {
        // A missing link is ignored, and only the first row found for the execution id is removed.
        ScheduledCorrectionExecutions scheduledCorrectionExecVO = getScheduledCorrectionExecutionByExecutionId(execId);
        if (scheduledCorrectionExecVO != null)
        {
            super.delete(scheduledCorrectionExecVO);
        }
    }

    @Override
    public void deleteExecution(List<CorrectionExecutionsVO> executions) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("delete from ").append(ScheduledCorrectionExecutions.class.getName());
        hql.append(" where executionId = ?1");
        for (CorrectionExecutionsVO ce : executions)
        {
            // Unlike deleteExecution(Long), this bulk statement removes every row linked to each
            // execution id, using one statement per execution.
            super.bulkUpdate(hql.toString(), ce.getExecId());
        }
    }
}
