/*
 * Writes ExecutionResult entities with the AbstractDao save or update calls and loads them by
 * execution id.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionResult;

public class ExecutionResultDaoImpl extends AbstractDao implements ExecutionResultDao {
	
	@Override
	public void update(ExecutionResult executionResult) throws DaoException {
		super.update(executionResult);
	}
	
	@Override
	public void save(ExecutionResult executionResult) throws DaoException {
		super.save(executionResult);
	}

	@Override
	public ExecutionResult getExecutionResult(long execId) throws DaoException {
		Object obj = super.load(ExecutionResult.class, execId);
		// Only casts the loaded object; when load yields null, the method returns null instead of
		// failing.
		return (obj == null ? null : (ExecutionResult) obj);
	}
}
