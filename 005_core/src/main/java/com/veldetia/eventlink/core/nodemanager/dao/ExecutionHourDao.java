/*
 * Declares saving an ExecutionHour and loading one by its composite ExecutionHourId.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHour;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHourId;

public interface ExecutionHourDao {
	void save(ExecutionHour executionHour) throws DaoException;
	ExecutionHour getExecutionHour(ExecutionHourId id) throws DaoException;
}
