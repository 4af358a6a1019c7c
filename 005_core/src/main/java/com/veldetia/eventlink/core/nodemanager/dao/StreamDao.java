package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.util.List;
import java.util.Set;

/**
 * DAO for stream related operations.
 */
public interface StreamDao
{

    /**
     * Get stream model.
     *
     * @param streamID
     *            id of the stream
     * @return stream model or null if it was not found
     */
    StreamVO getStream(long streamID) throws DaoException;


    /**
     * Get all streams.
     * 
     * @return stream VO list
     */
    List<StreamVO> getAllStreams() throws DaoException;


    /**
     * Get stream version model.
     * <p>
     * Streams are stream versioned in nodemanager (each version of stream is executed in different instance).
     *
     * @param streamVersionID
     *            id of the stream version
     * @return stream version model or null if it was not found
     */
    StreamVersionVO getStreamVersion(long streamVersionID) throws DaoException;


    /**
     * Get id of the stream of the given stream version.
     *
     * @param streamVersionID
     *            id of the stream version
     * @return stream id
     * @throws DaoException
     *             when dao operation fails for some reason
     * @throws ObjectNotFoundException
     *             when stream version is not found
     */
    long getStreamID(long streamVersionID) throws DaoException, ObjectNotFoundException;


    /**
     * Get stream instance model.
     *
     * @param streamVersionID
     *            id of the stream version
     * @param host
     *            hostname of the cluster member
     * @return stream instance model or null if it was not found
     */
    ExecStreamVO getExecStream(long streamVersionID, String host) throws DaoException;


    /**
     * Get list of active stream instances for given host.
     *
     * @param host
     *            hostname of the cluster member
     * @return stream instance list
     */
    List<ExecStreamVO> getExecStreams(String host) throws DaoException;


    /**
     * Create stream instance.
     *
     * @param execStream
     *            stream instance model
     * @throws DaoException
     */
    void createExecStream(ExecStreamVO execStream) throws DaoException;


    /**
     * Delete stream instance.
     *
     * @param streamVersionID
     *            id of the stream version
     * @param host
     *            hostname of the cluster member
     * @throws DaoException
     *             when the stream instance is not found or the deletion fails
     */
    void deleteExecStream(long streamVersionID, String host) throws DaoException;


    /**
     * Update stream instance.
     *
     * @param execStream
     *            stream instance model
     * @throws DaoException
     */
    void updateExecStream(ExecStreamVO execStream) throws DaoException;


    /**
     * Save or update stream instance setting.
     */
    void saveOrUpdateExecSetting(ExecNodeSettingVO setting) throws DaoException;


    /**
     * Get list of hosts that are executing given stream version.
     *
     * @param streamVersionID
     *            id of the stream version
     * @return host list
     */
    List<String> getCompleteHosts(long streamVersionID) throws DaoException;


    /**
     * Inserts or updates stream host log.
     *
     * @param streamHostLog
     *            stream excution
     */
    void saveOrUpdateStreamHostLog(StreamHostLogVO streamHostLog) throws DaoException;


    /**
     * Get stream log model.
     *
     * @param streamID
     *            stream id
     * @return stream log model or null if it was not found
     */
    StreamLogVO getStreamLog(long streamID) throws DaoException;


    /**
     * Writes changes to an existing stream log.
     */
    void updateStreamLog(StreamLogVO streamLogVO) throws DaoException;


    /**
     * Add node logs.
     *
     * @param nodes
     *            list of node logs that are added
     * @param streamID
     *            id of the stream
     * @param host
     *            hostname of the cluster member
     */
    void addNodeLogs(long streamID, String host, List<NodeLogVO> nodes) throws DaoException;


    /**
     * Get node logs for a given cluster member.
     * <p/>
     * Node logs from all the previous stream versions of the stream are also considered as a part of the latests stream
     * execution.
     *
     * @param streamID
     *            id of the stream
     * @param host
     *            hostname of the cluster member, or null or empty for all hosts
     * @return node log list
     */
    List<NodeLogVO> getNodeLogs(long streamID, String host) throws DaoException;


    /**
     * Get node logs of nodes that are a part of the given stream version.
     * <p/>
     * Note. While node logs themselves are stored with reference to a stream and not a specific stream version, this
     * query filters the list so that only node logs of nodes that are a part of the given stream version are returned.
     * Reason being that the stored node logs refrence to stream and there might be nodes there which are referenced to
     * other stream versions.
     * 
     * @param streamID
     *            stream id of the stream where logs should be searched from
     * @param streamVersionID
     *            stream version to filter logs by
     * @param host
     *            hostname of the cluster member
     * @return list of node logs
     * @throws DaoException
     */
    List<NodeLogVO> getCurrentNodeLogs(long streamID, long streamVersionID, String host) throws DaoException;


    /**
     * Add stream buffers. streamBuffers is a list of nodes to which stream publishes events and from which stream reads
     * events.
     *
     * @param buffers
     *            stream buffer list that to be added
     */
    void addStreamBuffers(List<StreamBufferVO> buffers) throws DaoException;


    /**
     * Get hostnames of servers which will start this stream version.
     * 
     * @param streamVersionID
     *            the identifier of the stream version whose hosts are returned
     * @return set of host names of servers which will start the given stream version
     * @throws ObjectNotFoundException
     *             when stream version is not found
     * @throws DaoException
     */
    Set<String> getHosts(long streamVersionID) throws DaoException, ObjectNotFoundException;
}
