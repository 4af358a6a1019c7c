/*
 * Declares the persistence operations the node manager uses for hosts. It covers reading and
 * updating host records, recording component status and directory disk-space samples, and purging
 * old samples. It also keeps the per-host table of transport node ports and process ids, keyed by
 * host name plus a string key.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.ComponentStatusVO;
import com.veldetia.eventlink.core.nodemanager.vo.DirectoryDiskspaceVO;
import com.veldetia.eventlink.core.nodemanager.vo.HostVO;
import com.veldetia.eventlink.core.nodemanager.vo.TransportNodePortVO;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface HostDao {

	public List<HostVO> findAll() throws DaoException;
	public Map<String, String> findAllHostAddress() throws DaoException;
	public HostVO getHost(String host) throws DaoException;
	public void updateHost(HostVO host) throws DaoException;
	public void saveOrUpdateComponentStatus(ComponentStatusVO componentStatus) throws DaoException;
	public void addDirectoryDiskspaces(List<DirectoryDiskspaceVO> directoryDiskspaces) throws DaoException;
	/**
	 * The purge applies across all hosts and has no host filter.
	 */
	public void cleanupDirectoryDiskspaces(Date purgeOlderThan) throws DaoException;
	
	/**
	 * As implemented, this returns -1 instead of throwing when no port entry exists for the host
	 * and key.
	 */
	public int getTransportNodePort(String host, String key) throws DaoException;
	public void deleteTransportNodePorts(String host) throws DaoException;
	public List<TransportNodePortVO> getTransportNodePorts(String host) throws DaoException;
	public void createTransportNodePort(TransportNodePortVO port) throws DaoException;
	public void deleteTransportNodePort(String host, String key) throws DaoException;
	public void updateTransportNodePid(String host, String key, int pid) throws DaoException;
	
}
