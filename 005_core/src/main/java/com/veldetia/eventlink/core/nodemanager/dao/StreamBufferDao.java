/*
 * Loads and stores a stream buffer record identified by stream, executor host, link name, writing
 * node and link copy number.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;

/**
 * Stream buffer DAO
 */
public interface StreamBufferDao
{
    StreamBufferVO load(long streamId, String executorHost, String linkName, long writingNodeId, int linkCopyNumber)
            throws DaoException;


    void saveOrUpdate(StreamBufferVO streamBuffer) throws DaoException;

}
