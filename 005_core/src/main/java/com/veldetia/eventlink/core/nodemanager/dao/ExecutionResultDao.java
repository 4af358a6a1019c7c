/*
 * Declares saving, updating and loading ExecutionResult records, the last by execution id.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionResult;

public interface ExecutionResultDao {
	void update(ExecutionResult executionResult) throws DaoException;
	void save(ExecutionResult executionResult) throws DaoException;
	ExecutionResult getExecutionResult(long execId) throws DaoException;
}
