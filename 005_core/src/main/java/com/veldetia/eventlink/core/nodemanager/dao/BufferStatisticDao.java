package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatistic;

/**
 * Provide access methods for buffer statistics
 * 
 */
public interface BufferStatisticDao {

	/**
	 * Fetches an entity
	 * 
	 * @param host host name
	 * @param streamId Stream id
	 * @param linkName Link name
	 * @param writingNodeId Writing node id
	 * @param linkCopyNumber Link copy number for statistic purposes
	 * @return Entity found
	 * @throws DaoException
	 */
	BufferStatistic load(String host, long streamId, String linkName, long writingNodeId, int linkCopyNumber) throws DaoException;
	
	/**
	 * Updates an existing buffer statistic.
	 * @param bufferStatistic the existing buffer statistic to update
	 * @throws DaoException
	 */
    public void saveOrUpdate(BufferStatistic bufferStatistic) throws DaoException;
}
