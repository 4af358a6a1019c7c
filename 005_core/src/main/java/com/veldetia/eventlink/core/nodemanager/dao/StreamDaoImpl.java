/*
 * Persists and queries streams, their versions, the per-host stream instances that execute a
 * version, and the node logs, buffers and settings attached to them. Primary key lookups use the
 * inherited load and return null when it returns null, except getStreamID, getHosts and
 * deleteExecStream, which throw instead. Lists of node logs and buffers go through one private
 * helper that merges each element and flushes once, so a failing batch reports a single wrapped
 * persistence error. Single entities use the inherited save, update and delete.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeSettingVO;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecStreamVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamHostLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.PersistenceException;

/**
 * Stream models DAO.
 */
@ExcludeObfuscate
public class StreamDaoImpl extends AbstractDao implements StreamDao
{

    @Override
    public void addNodeLogs(long streamID, String host, List<NodeLogVO> nodes) throws DaoException
    {
        // Each log is merged through the private helper, which inserts new logs and updates
        // existing ones by their identity.
        saveOrUpdate(nodes);
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<NodeLogVO> getNodeLogs(long streamID, String host) throws DaoException
    {
        List<Object> params = new ArrayList<Object>();
        StringBuilder hql = new StringBuilder();
        hql.append("from ").append(NodeLogVO.class.getName()).append(" nl where nl.streamId = ?1");
        params.add(streamID);

        // The host filter and its parameter are added together, so the placeholders always match
        // the array: a null or empty host sends only the stream id, and host "a" sends the stream
        // id and "a".
        if (host != null && !host.isEmpty()) {
            hql.append(" and nl.host = ?2 ");
            params.add(host);
        }

        return (List<NodeLogVO>) super.find(hql.toString(), params.toArray());
    }


    @Override
    @SuppressWarnings("unchecked")
    public List<NodeLogVO> getCurrentNodeLogs(long streamID, long streamVersionID, String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        // Joins each log to its node in the given version; the coalesce keeps a log only when it
        // was written on the host the node runs on, which is the node's own host or, if that is
        // unset, the version's default host.
        hql.append("select nl from ")
                .append(NodeLogVO.class.getName())
                .append(" nl, ")
                .append(NodeVO.class.getName())
                .append(" no where nl.host = ?1 and nl.streamId = ?2 and nl.nodeId = no.nodeId and "
                        + "no.streamVersion.streamVersionId = ?3 and "
                        + "nl.host = coalesce(no.host,no.streamVersion.defaultHost) ");

        // Arguments follow the placeholder order: host is ?1, stream id ?2, version id ?3.
        return (List<NodeLogVO>) super.find(hql.toString(), host, streamID, streamVersionID);
    }


    @Override
    public void addStreamBuffers(List<StreamBufferVO> buffers) throws DaoException
    {
        saveOrUpdate(buffers);
    }


    /**
     * Save or update collection of objects.
     *
     * @param objs
     *            objects list
     */
    private void saveOrUpdate(final List objs) throws DaoException
    {
        try {
            for (Object obj : objs) {
                em.merge(obj);
            }
            // Flushing inside the try sends pending SQL now, so constraint failures surface here
            // as PersistenceException and are wrapped, rather than later at commit outside this
            // method.
            em.flush();
        } catch (PersistenceException e) {
            throw new DaoException(new ELMessage("NODEMANAGER06004", e.getMessage()), e);
        }
    }


    @Override
    public void createExecStream(ExecStreamVO execStream) throws DaoException
    {
        save(execStream);
    }


    @Override
    public void saveOrUpdateStreamHostLog(StreamHostLogVO streamHostLog) throws DaoException
    {
        update(streamHostLog);
    }


    @Override
    public void deleteExecStream(long streamVersionID, String host) throws DaoException
    {
        // A missing instance raises a plain DaoException, not ObjectNotFoundException, so callers
        // that catch only the latter will not see it.
        ExecStreamVO xs = (ExecStreamVO) super.load(ExecStreamVO.class, new ExecStreamId(streamVersionID, host));
        if (xs == null) {
            throw new DaoException(new ELMessage("NODEMANAGER06004", "Unable to load entity ExecStreamVO. streamVersionID="
                    + streamVersionID + ", host=" + host));
        }
        super.delete(xs);
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<String> getCompleteHosts(long streamVersionID) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        // Hosts come from existing instance rows, so only hosts that have created an instance for
        // this version appear, unlike getHosts, which reads the version's node assignments.
        hql.append("select distinct xs.id.host ").append("from ")
                .append(ExecStreamVO.class.getName())
                .append(" xs where xs.id.streamVersionId = ?1");

        return (List<String>) super.find(hql.toString(), streamVersionID);
    }


    @Override
    public Set<String> getHosts(long streamVersionID) throws DaoException, ObjectNotFoundException
    {
        Object obj = super.load(StreamVersionVO.class, streamVersionID);
        if (obj == null) {
            throw new ObjectNotFoundException(new ELMessage("NODEMANAGER06027", streamVersionID));
        }

        Set<String> hosts = new HashSet<String>();
        StreamVersionVO sv = (StreamVersionVO) obj;

        // A node without its own host runs on the version's default host, and the set drops
        // repeats: nodes on "a", unset and "a" with default "b" give {a, b}, and a version with no
        // nodes gives an empty set.
        for (NodeVO n : sv.getNodes()) {
            if (n.getHost() != null) {
                hosts.add(n.getHost());
            } else {
                hosts.add(sv.getDefaultHost());
            }
        }

        return hosts;
    }


    @Override
    public ExecStreamVO getExecStream(final long streamVersionID, final String host) throws DaoException
    {
        ExecStreamId xsId = new ExecStreamId();
        xsId.setStreamVersionId(streamVersionID);
        xsId.setHost(host);
        Object obj = super.load(ExecStreamVO.class, xsId);
        return obj == null ? null : (ExecStreamVO) obj;
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<ExecStreamVO> getExecStreams(final String host) throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ")
                .append(ExecStreamVO.class.getName())
                .append(" xs where xs.id.host = ?1 and xs.activeVersion = ?2");

        // Only instances flagged as the active version are returned, so other versions still
        // recorded for the host are left out.
        return (List<ExecStreamVO>) super.find(hql.toString(), host, true);
    }


    @Override
    public long getStreamID(final long streamVersionID) throws DaoException, ObjectNotFoundException
    {
        Object obj = super.load(StreamVersionVO.class, streamVersionID);
        if (obj == null) {
            throw new ObjectNotFoundException(new ELMessage("NODEMANAGER06027", streamVersionID));
        }

        // Navigates from the version to its stream, so the version's stream reference must be set.
        return ((StreamVersionVO) obj).getStream().getStreamId();
    }


    @Override
    public StreamLogVO getStreamLog(long streamID) throws DaoException
    {
        Object obj = super.load(StreamLogVO.class, streamID);
        return obj == null ? null : (StreamLogVO) obj;
    }


    @Override
    public StreamVO getStream(final long streamID) throws DaoException
    {
        Object obj = super.load(StreamVO.class, streamID);
        return obj == null ? null : (StreamVO) obj;
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<StreamVO> getAllStreams() throws DaoException
    {
        StringBuilder hql = new StringBuilder();
        hql.append("from ")
                .append(StreamVO.class.getName());

        // The cast makes null the whole varargs array rather than a one-element array holding
        // null.
        return (List<StreamVO>) super.find(hql.toString(), (Object[]) null);
    }


    @Override
    public StreamVersionVO getStreamVersion(final long streamVersionID) throws DaoException
    {
        Object obj = super.load(StreamVersionVO.class, streamVersionID);
        return obj == null ? null : (StreamVersionVO) obj;
    }


    @Override
    public void saveOrUpdateExecSetting(final ExecNodeSettingVO setting) throws DaoException
    {
        super.update(setting);
    }


    @Override
    public void updateExecStream(ExecStreamVO execStream) throws DaoException
    {
        update(execStream);
    }


    @Override
    public void updateStreamLog(final StreamLogVO streamLogVO) throws DaoException
    {
        update(streamLogVO);
    }

}
