/*
 * Implements stream buffer access by building the composite key and delegating to the inherited
 * load and update.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatisticId;
import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;

/**
 * StreamBuffer VO Dao implementation
 */
public class StreamBufferDaoImpl extends AbstractDao implements StreamBufferDao
{

    @Override
    public StreamBufferVO load(long streamId, String executorHost, String linkName, long writingNodeId,
            int linkCopyNumber)
            throws DaoException
    {
        // BufferStatisticId takes the host before the stream id, the reverse of this method's
        // parameters, so keep this mapping if either signature changes.
        BufferStatisticId id = new BufferStatisticId(executorHost, streamId, linkName, writingNodeId, linkCopyNumber);
        return (StreamBufferVO) super.load(StreamBufferVO.class, id);
    }


    @Override
    public void saveOrUpdate(StreamBufferVO streamBuffer) throws DaoException
    {
        super.update(streamBuffer);
    }

}
