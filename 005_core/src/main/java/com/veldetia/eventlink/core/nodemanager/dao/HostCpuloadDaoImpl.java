/*
 * Handles HostCpuload entities through AbstractDao. Queries and bulk deletes use HQL on the class
 * name, while load uses the composite HostCpuloadId.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.HostCpuload;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.HostCpuloadId;

import java.util.Date;
import java.util.List;

public class HostCpuloadDaoImpl extends AbstractDao implements HostCpuloadDao {
	
	public List<HostCpuload> findAll() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(HostCpuload.class.getName());
		return super.find(hql.toString(), null);
	}

	@Override
	public HostCpuload load(String host, Date timeGMT) throws DaoException {
		// The key pairs host with timeGMT, and the direct cast lets a null from load through.
		HostCpuloadId id = new HostCpuloadId(host, timeGMT);
		return (HostCpuload) super.load(HostCpuload.class, id);
	}

	@Override
	public void save(HostCpuload hostCpuload) throws DaoException {
		super.save(hostCpuload);
	}

	public void deleteOlderThan(String host, Date time) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(HostCpuload.class.getName());
		// Deletes the host's rows whose timeSystem is strictly before time; the filter is on
		// timeSystem, not on the timeGMT key part.
		hql.append(" hcl where host = ?1 and timeSystem < ?2");
		super.bulkUpdate(hql.toString(), new Object[]{host, time});
	}
}
