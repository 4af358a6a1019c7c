/*
 * Saves ExecutionFile entities and loads them by ExecutionFileId through AbstractDao.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFile;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFileId;

public class ExecutionFileDaoImpl extends AbstractDao implements ExecutionFileDao {
	@Override
	public void save(ExecutionFile executionFile) throws DaoException {
		super.save(executionFile);
	}

	@Override
	public ExecutionFile getExecutionFile(ExecutionFileId id) throws DaoException {
		Object obj = super.load(ExecutionFile.class, id);
		// Only casts the loaded object; a null from load is passed through as null.
		return (obj == null ? null : (ExecutionFile) obj);
	}
}
