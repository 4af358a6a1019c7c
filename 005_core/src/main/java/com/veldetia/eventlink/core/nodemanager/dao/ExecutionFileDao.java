/*
 * Declares saving an ExecutionFile and loading one by its composite ExecutionFileId.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFile;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionFileId;

public interface ExecutionFileDao {
	void save(ExecutionFile executionFile) throws DaoException;
	ExecutionFile getExecutionFile(ExecutionFileId id) throws DaoException;
}
