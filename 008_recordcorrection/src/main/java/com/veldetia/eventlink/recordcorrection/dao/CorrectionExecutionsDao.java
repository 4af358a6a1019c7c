package com.veldetia.eventlink.recordcorrection.dao;

import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.recordcorrection.vo.CorrectionExecutionsVO;

import java.util.List;

/**
 * Data access for correction execution rows, looked up by stream, node, storage, state, user and
 * host.
 */
public interface CorrectionExecutionsDao
{
    public CorrectionExecutionsVO getCorrectionExecution(long execId) throws DaoException;

    /**
     * Returns the id carried by the object after it is saved, so an id assigned on save comes back
     * to the caller.
     */
    public Long saveAndReturnId(CorrectionExecutionsVO correctionExecVO) throws DaoException;

    public void updateExecution(CorrectionExecutionsVO correctionExecVO) throws DaoException;

    /**
     * Get correction executions from CorrectionExecution table and update state
     * 
     * @param streamId
     *            stream id
     * @param nodeId
     *            node id
     * @param storage
     *            storage name
     * @param state
     *            state of records to update
     * @param newState
     *            new state of records
     * @return the updated executions
     * @throws DaoException
     */
    public List<CorrectionExecutionsVO> updateExecutionState(long streamId, long nodeId, String storage, String state, String newState)
            throws DaoException;

    /**
     * Deleting an id that loads nothing is a no-op in the implementation.
     */
    public void delete(Long execId) throws DaoException;

    public void delete(CorrectionExecutionsVO correctionExecVO) throws DaoException;

    public List<CorrectionExecutionsVO> getWaitingExecutions(String username, String host) throws DaoException;

    /**
     * True when at least one execution matches the stream, node, storage, rule, user and host and
     * has any one of the given states.
     */
    public boolean hasExistingRecordWithState(long streamId, long nodeId, String storage, long correctionRuleId, String[] states,
            String username, String host) throws DaoException;

    /**
     * Returns every execution of the user on the host that is in the given state.
     */
    public List<CorrectionExecutionsVO> getExecutionListByUserStateHost(String userName, String state, String host) throws DaoException;

    /**
     * Get execution id of the first ExecutionVO whose state is not among specified states
     * 
     * @param streamId
     *            stream id
     * @param nodeId
     *            node id
     * @param storage
     *            searched storage
     * @param states
     *            specified states
     * @return the execution id, or 0 if none is found
     * @throws DaoException
     */
    public long findExecutionIdNotWithStates(long streamId, long nodeId, String storage, String... states) throws DaoException;

    /**
     * Reads only; unlike updateExecutionState, the matching executions are left unchanged.
     */
    public List<CorrectionExecutionsVO> findExecutions(long streamId, long nodeId, String storage, String state) throws DaoException;

    /**
     * Each execution is deleted by its id, one statement per element; an empty list does nothing.
     */
    public void deleteExecutions(List<CorrectionExecutionsVO> executions) throws DaoException;
}
