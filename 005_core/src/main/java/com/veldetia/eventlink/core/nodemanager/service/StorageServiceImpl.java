/*
 * Builds Properties maps from stored records, keyed by id. Node ids map to node names from the
 * node log DAO, and stream ids map to stream names from the stream DAO. A stream id of -1 selects
 * every record, while any other id limits the lookup to that stream. Keys are the numeric ids
 * written as decimal strings, and DAO failures come back as DBException code NODEMANAGER06004.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.NodeLogDao;
import com.veldetia.eventlink.core.nodemanager.dao.StreamDao;
import com.veldetia.eventlink.core.nodemanager.storage.Offline;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVO;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class StorageServiceImpl implements StorageService
{

    private StreamDao streamDao;

    private NodeLogDao nodeLogDao;

    private Logger logger = Logger.getLogger(Offline.class.getName());

   
    public void setStreamDao(StreamDao streamDao)
    {
        this.streamDao = streamDao;
    }

    public void setNodeLogDao(NodeLogDao nodeLogDao)
    {
        this.nodeLogDao = nodeLogDao;
    }

    
    @Override
    public Properties loadNodeNames(long streamID) throws DBException
    {
        List<NodeLogVO> nodeLogs;
        try
        {
            // -1 is the only wildcard. Every other value, including 0, is passed to the DAO as a
            // real stream id.
            if (streamID == -1)
            {
                nodeLogs = nodeLogDao.getAllNodeLogs();
            }
            else
            {
                nodeLogs = nodeLogDao.getNodeLogsByStreamId(streamID);
            }
        }
        catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }
        Properties names = new Properties();
        // An empty list yields an empty Properties. When several node log entries share a node id,
        // setProperty keeps the name of the last one in list order.
        for (NodeLogVO nodeLog : nodeLogs)
        {
            logger.finest("add property: " + nodeLog.getNodeId() + "," + nodeLog.getName());
            names.setProperty(String.valueOf(nodeLog.getNodeId()), nodeLog.getName());
        }
        return names;
    }

    @Override
    public Properties loadStreamNames(long streamID) throws DBException
    {
        Properties names = new Properties();
        try
        {
            if (streamID == -1)
            {
                List<StreamVO> streams = streamDao.getAllStreams();
                for (StreamVO stream : streams)
                {
                    logger.finest("add property: " + stream.getStreamId() + "," + stream.getName());
                    names.setProperty(String.valueOf(stream.getStreamId()), stream.getName());
                }
            }
            else
            {
                StreamVO stream = streamDao.getStream(streamID);
                // A missing stream is not an error: the returned Properties is just empty, as it
                // is when getAllStreams returns no rows.
                if(stream != null) {
                	logger.finest("add property: " + stream.getStreamId() + "," + stream.getName());
                	names.setProperty(String.valueOf(stream.getStreamId()), stream.getName());
                }
            }
            return names;
        }
        catch (DaoException e)
        {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }        
    }
    
}
