/*
 * Declares the load of a node's storage statistic by node version id and host, and a single
 * save-or-update write.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.NodeStorageStatistic;

public interface NodeStorageStatisticDao {
	public NodeStorageStatistic load(long nodeVersionId, String host) throws DaoException;
	public void saveOrUpdate(NodeStorageStatistic storageStatistic) throws DaoException;
}
