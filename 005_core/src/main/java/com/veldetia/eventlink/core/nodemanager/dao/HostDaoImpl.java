/*
 * Implements host data access on top of AbstractDao's load, save, update, find and bulkUpdate,
 * building HQL strings from entity class names. Single records are fetched by primary key, which
 * is either a host name or a TransportNodePortId of host and key. Lists and purges go through HQL
 * filtered on host or time. Lookups handle a miss differently: getHost returns null,
 * getTransportNodePort returns -1, and updateTransportNodePid throws DaoException.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.ComponentStatusVO;
import com.veldetia.eventlink.core.nodemanager.vo.DirectoryDiskspaceVO;
import com.veldetia.eventlink.core.nodemanager.vo.HostVO;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortId;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortVO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ExcludeObfuscate
public class HostDaoImpl extends AbstractDao implements HostDao {

	@Override
	public HostVO getHost(String host) throws DaoException {
		HostVO key = new HostVO();
		key.setHost(host);
		// The host name itself is the primary key passed to load.
		Object obj = super.load(HostVO.class, host);
		return obj == null ? null : (HostVO)obj;
	}

	@Override
	public void addDirectoryDiskspaces(List<DirectoryDiskspaceVO> directoryDiskspaces) throws DaoException {
		super.save(directoryDiskspaces);
	}

	@Override
	public void cleanupDirectoryDiskspaces(Date purgeOlderThan) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(DirectoryDiskspaceVO.class.getName());
		// Removes every disk-space sample whose timeSystem is strictly before the cutoff. For
		// example, a cutoff of midnight keeps samples taken at or after midnight.
		hql.append(" ds where ds.timeSystem < ?1");
		
		super.bulkUpdate(hql.toString(), new Object[] {purgeOlderThan});
	}
	
	@Override
	public int getTransportNodePort(String host, String key) throws DaoException {
		TransportNodePortVO portKey = new TransportNodePortVO();
		TransportNodePortId portKeyId = new TransportNodePortId();
		portKeyId.setHost(host);
		portKeyId.setKey(key);
		portKey.setId(portKeyId);
		// Looks up by the composite id of host and key. A miss yields the sentinel -1, so callers
		// must test for it before using the value as a port.
		Object obj = super.load(TransportNodePortVO.class, portKeyId);
		if (obj == null) {
			return -1;
		} else {
			TransportNodePortVO entity = (TransportNodePortVO)obj;
			return entity.getPort();
		}
	}

	@Override
	public void createTransportNodePort(TransportNodePortVO port) throws DaoException {
		super.save(port);
	}

	@Override
	public void deleteTransportNodePort(String host, String key) throws DaoException {
		TransportNodePortId portKeyId = new TransportNodePortId();
		portKeyId.setHost(host);
		portKeyId.setKey(key);
		TransportNodePortVO obj = (TransportNodePortVO)super.load(TransportNodePortVO.class, portKeyId);
		super.delete(obj);
	}
	
	@Override
	public void deleteTransportNodePorts(String host) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("delete ");
		hql.append(TransportNodePortVO.class.getName());
		// Deletes every port entry whose composite id has this host, whatever its key.
		hql.append(" port where port.id.host = ?1");
		
		super.bulkUpdate(hql.toString(), host);
	}
	
	@Override
	public List<TransportNodePortVO> getTransportNodePorts(String host) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(TransportNodePortVO.class.getName());
		hql.append(" port where port.id.host = ?1");
		
		return super.find(hql.toString(), host);
	}

	@Override
	public void updateTransportNodePid(String host, String key, int pid) throws DaoException {
		TransportNodePortVO portKey = new TransportNodePortVO();
		TransportNodePortId portKeyId = new TransportNodePortId();
		portKeyId.setHost(host);
		portKeyId.setKey(key);
		portKey.setId(portKeyId);
		Object obj = super.load(TransportNodePortVO.class, portKeyId);
		if (obj == null) {
			// A missing entry is an error here, unlike in getTransportNodePort, so the port entry
			// must be created before its pid can be set.
			throw new DaoException(new ELMessage("Transport node entry not found with key: " + key));
		} else {
			TransportNodePortVO entity = (TransportNodePortVO)obj;
			// Only the pid changes on the loaded entity; the update below writes the port and the
			// other fields back unchanged.
			entity.setPid(pid);
		}
		super.update((TransportNodePortVO)obj);
	}
	
	@Override
	public void saveOrUpdateComponentStatus(ComponentStatusVO componentStatus) throws DaoException {
		super.update(componentStatus);
	}
	
	@Override
	public void updateHost(HostVO host) throws DaoException {
		super.update(host);
	}
	
	@Override
	public List<HostVO> findAll() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(HostVO.class.getName());
		return super.find(hql.toString(), null);
	}

	@Override
	public Map<String, String> findAllHostAddress() throws DaoException {
		// Builds a host-to-address map from the full host list, with host name as the map key. An
		// empty host table gives an empty map.
		List<HostVO> hosts = findAll();
		Map<String, String> hostAddress = new HashMap<String, String>();
		for (HostVO host : hosts) {
			hostAddress.put(host.getHost(), host.getAddress());
		}
		return hostAddress;
	}

}
