/*
 * Tracks scheduled correction runs: each row links a correction rule, stream, node and storage
 * with a state, and is found by its own scheduled execution id or by the execution id stamped on
 * it once it runs. saveAndUpdateExecution marks the waiting row as executed and inserts the row
 * for the next run. The updateExecutionState methods then follow the execution's state, and
 * deleteExecution removes rows by execution id. Updates and deletes that match no row do nothing
 * rather than fail.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ScheduledCorrectionExecutions;
import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.util.Date;
import java.util.List;

/**
 * ScheduledCorrectionExecutions Data Access Object implementation
 */
@ExcludeObfuscate
public class ScheduledCorrectionExecutionsDaoImpl extends AbstractDao implements ScheduledCorrectionExecutionsDao
{

    @Override
    public ScheduledCorrectionExecutions getScheduledCorrectionExecutionByScheduledExecutionId(long execId)
            throws DaoException
    {
        // Loads by primary key, the scheduled execution id, not by the execution id.
        Object obj = super.load(ScheduledCorrectionExecutions.class, execId);
        return obj == null ? null : (ScheduledCorrectionExecutions) obj;
    }


    @Override
    public ScheduledCorrectionExecutions getScheduledCorrectionExecutionByExecutionId(long execId) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ");
        hql.append(ScheduledCorrectionExecutions.class.getName());
        hql.append(" where executionId = ?1");
        @SuppressWarnings("unchecked")
        List<ScheduledCorrectionExecutions> executions = super.find(hql.toString(), execId);
        // Execution id is not the key, so a query is used; with several matches the first row is
        // returned in no defined order, and no match gives null.
        return executions.size() == 0 ? null : executions.get(0);
    }


    /**
     * Returns the scheduled execution id of the newly inserted next-run row, not of the row that
     * was just marked executed.
     */
    @Override
    public Long saveAndUpdateExecution(CorrectionExecutionsVO correctionExecVO, CorrectionRule correctionRule,
            SchedulingPattern schedulingPattern) throws DaoException
    {
        // first we update scheduled-execution in table
        updateExecutionStateWhenExecuted(correctionExecVO.getCorrectionRuleId(),
                correctionExecVO.getStreamId(),
                correctionExecVO.getNodeId(),
                correctionExecVO.getStorage(),
                correctionExecVO.getExecId(),
                correctionExecVO.getExecTime(),
                correctionExecVO.getHost(),
                correctionExecVO.getState());

        // second we add next execution-scheduler into table
        ScheduledCorrectionExecutions execution = new ScheduledCorrectionExecutions(correctionExecVO,
                correctionRule,
                schedulingPattern);
        super.save(execution);
        return execution.getScheduledExecutionId();
    }


    @Override
    public void updateExecutionState(Long execId, Date executionEndTime, String state) throws DaoException
    {
        ScheduledCorrectionExecutions scheduledCorrectionExecutions = getScheduledCorrectionExecutionByExecutionId(execId);
        if (scheduledCorrectionExecutions != null) {
            // The constant is the receiver, so a null state just compares unequal; committed time
            // is set only for the complete state, and any other state keeps the previous committed
            // time.
            if (CorrectionAction.STATE_COMPLETE.equals(state)) {
                scheduledCorrectionExecutions.setCommittedTime(executionEndTime);
            }
            scheduledCorrectionExecutions.setState(state);
            super.update(scheduledCorrectionExecutions);
        }
    }


    @Override
    public void updateExecutionStateWhenExecuted(long correctionRuleId, long streamId, long nodeId, String storage,
            Long execId, Date execTime, String host, String state) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ");
        hql.append(ScheduledCorrectionExecutions.class.getName());
        // The state filter is always the scheduled state, while the state argument is only the new
        // value written, so just a row still waiting to run is matched; once it changes, a repeat
        // call finds nothing unless the new state was itself the scheduled one.
        hql.append(" where correctionRuleId = ?1 and streamId = ?2 and nodeId = ?3 and storage = ?4 and state = ?5");

        @SuppressWarnings("unchecked")
        List<ScheduledCorrectionExecutions> executions = super.find(hql.toString(),
                correctionRuleId,
                streamId,
                nodeId,
                storage,
                CorrectionAction.STATE_SCHEDULED);

        // If several scheduled rows match, only the first returned is updated.
        ScheduledCorrectionExecutions scheduledCorrectionExecutions = executions.size() == 0 ? null
                : executions.get(0);

        if (scheduledCorrectionExecutions != null) {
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
        // Each entry costs one lookup query and one update; only the state is copied, and
        // committed time is never set here, unlike the single-execution variant.
        if (!executions.isEmpty()) {
            for (CorrectionExecutionsVO execution : executions) {
                ScheduledCorrectionExecutions scheduledCorrectionExecutions = getScheduledCorrectionExecutionByExecutionId(execution.getExecId());
                if (scheduledCorrectionExecutions != null) {
                    scheduledCorrectionExecutions.setState(execution.getState());
                    super.update(scheduledCorrectionExecutions);
                }
            }
        }
    }


    @Override
    public void deleteExecution(Long execId) throws DaoException
    {
        // The row is looked up first, so an unknown execution id is a no-op, and only the first
        // match is deleted.
        ScheduledCorrectionExecutions scheduledCorrectionExecVO = getScheduledCorrectionExecutionByExecutionId(execId);
        if (scheduledCorrectionExecVO != null) {
            super.delete(scheduledCorrectionExecVO);
        }
    }


    @Override
    public void deleteExecution(List<CorrectionExecutionsVO> executions) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("delete from ");
        hql.append(ScheduledCorrectionExecutions.class.getName());
        // A bulk delete per entry removes every row with that execution id, unlike the single-id
        // variant, which deletes only the first match.
        hql.append(" where executionId = ?1");
        for (CorrectionExecutionsVO ce : executions) {
            super.bulkUpdate(hql.toString(), ce.getExecId());
        }
    }

}
