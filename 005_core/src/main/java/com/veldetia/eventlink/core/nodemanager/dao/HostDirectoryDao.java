/*
 * Declares read-only lookups of host directory records: all of them, the set of distinct host
 * names, and one record by host and directory type.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.HostDirectoryVO;

import java.util.List;
import java.util.Set;

public interface HostDirectoryDao {

	public List<HostDirectoryVO> findAll() throws DaoException;
	
	public Set<String> findAllHosts() throws DaoException;
	
	public HostDirectoryVO findHostDirectoryByType(String host, String directoryType) throws DaoException;
	
}
