/*
 * Implements host directory lookups with HQL over HostDirectoryVO, plus a primary-key load for a
 * host and directory type pair.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.HostDirectoryId;
import com.veldetia.eventlink.core.nodemanager.vo.HostDirectoryVO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HostDirectoryDaoImpl extends AbstractDao implements HostDirectoryDao {

	@Override
	public List<HostDirectoryVO> findAll() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(HostDirectoryVO.class.getName());
		return super.find(hql.toString(), null);
	}

	@Override
	public Set<String> findAllHosts() throws DaoException {
		StringBuilder hql = new StringBuilder();
		// The query already selects distinct host values. Wrapping the result in a HashSet gives
		// the declared Set type, with no ordering.
		hql.append("select distinct host from ");
		hql.append(HostDirectoryVO.class.getName());
		return new HashSet<String>(super.find(hql.toString(), null));
	}

	@Override
	public HostDirectoryVO findHostDirectoryByType(String host, String directoryType) throws DaoException {
		HostDirectoryId id = new HostDirectoryId(host, directoryType);
		// Builds the composite id from host and directory type. If load yields null for a missing
		// pair, the cast passes the null through to the caller.
		return (HostDirectoryVO) super.load(HostDirectoryVO.class, id);
	}

}
