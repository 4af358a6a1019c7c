/*
 * Reads and writes node storage statistics, each keyed by a node id plus a storage type, by
 * delegating to the inherited AbstractDao load and update.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.NodeStorageStatistic;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.NodeStorageStatisticId;

/**
 * NodeStorageStatistic DAO.
 */
public class NodeStorageStatisticDaoImpl extends AbstractDao implements NodeStorageStatisticDao
{

    @Override
    public NodeStorageStatistic load(long nodeId, String storageType) throws DaoException
    {
        // Both parts form the key, so one node has a separate row for each storage type.
        NodeStorageStatisticId id = new NodeStorageStatisticId(nodeId, storageType);
        return (NodeStorageStatistic) super.load(NodeStorageStatistic.class, id);
    }


    @Override
    public void saveOrUpdate(NodeStorageStatistic nodeStorageStatistic) throws DaoException
    {
        super.update(nodeStorageStatistic);
    }

}
