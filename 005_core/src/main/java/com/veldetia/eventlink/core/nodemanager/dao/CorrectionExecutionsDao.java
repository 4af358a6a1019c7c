/*
 * Declares the operations on correction execution records: lookup, save, update and delete by id,
 * plus searches by stream, node, storage, state, user and host.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;

import java.util.List;

public interface CorrectionExecutionsDao {

	CorrectionExecutionsVO getCorrectionExecution (long execId) throws DaoException;
	Long saveAndReturnId(CorrectionExecutionsVO correctionExecVO) throws DaoException;
	void updateExecution(CorrectionExecutionsVO correctionExecVO) throws DaoException;
	/**
	 * Returns the records that were in the old state, after they have been moved to the new state.
	 */
	List<CorrectionExecutionsVO> updateExecutionState(long streamId, long nodeId, String storage, String oldState, String newState) throws DaoException;
	void delete(Long execId) throws DaoException;
	void delete(CorrectionExecutionsVO correctionExecVO) throws DaoException;
	List<CorrectionExecutionsVO> getWaitingExecutions(String systemUser) throws DaoException;
	
	boolean hasExistingRecordWithState(long streamId, long nodeId, String storage,
			long correctionRuleId, String[] states, String username, String host) throws DaoException;
	List<CorrectionExecutionsVO> getExecutionListByUserStateHost(String username, String state, String host) throws DaoException;
	/**
	 * Returns one matching execution id, or 0 when none matches; the states given are the ones to
	 * exclude.
	 */
	long findExecutionIdNotWithStates(long streamId, long nodeId, String storage, String... states) throws DaoException;
	
	List<CorrectionExecutionsVO> findExecutions(long streamId, long nodeId, String storage, String state) throws DaoException;
	void deleteExecutions(List<CorrectionExecutionsVO> list) throws DaoException; 
}
