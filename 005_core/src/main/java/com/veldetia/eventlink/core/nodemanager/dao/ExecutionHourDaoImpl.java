/*
 * Saves ExecutionHour entities and loads them by ExecutionHourId through AbstractDao.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHour;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.ExecutionHourId;

public class ExecutionHourDaoImpl extends AbstractDao implements ExecutionHourDao {
	@Override
	public void save(ExecutionHour executionHour) throws DaoException {
		super.save(executionHour);
	}

	@Override
	public ExecutionHour getExecutionHour(ExecutionHourId id) throws DaoException {
		Object obj = super.load(ExecutionHour.class, id);
		// Only casts the loaded object; a null from load is passed through as null.
		return (obj == null ? null : (ExecutionHour) obj);
	}
}
