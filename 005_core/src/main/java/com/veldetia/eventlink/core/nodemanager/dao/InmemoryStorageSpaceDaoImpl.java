/*
 * Implements in-memory storage space access through AbstractDao, with HQL built from the entity
 * class name.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.InmemoryStorageSpace;

import java.util.Date;
import java.util.List;

public class InmemoryStorageSpaceDaoImpl extends AbstractDao implements InmemoryStorageSpaceDao {

	@Override
	public List<InmemoryStorageSpace> findAllInmemoryStorageSpace() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(InmemoryStorageSpace.class.getName());
		return super.find(hql.toString(), null);
	}

	@Override
	public void addInmemoryStorageSpace(InmemoryStorageSpace inmemoryStorageSpace) throws DaoException {
		super.save(inmemoryStorageSpace);
	}

	@Override
	public void cleanup(Date purgeOlderThan, String host) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(InmemoryStorageSpace.class.getName());
		// Unlike cleanupDirectoryDiskspaces, this purge is limited to one host. It deletes rows
		// whose id.host matches and whose timeSystem is before the cutoff. The array order (host,
		// date) matches placeholders ?1 and ?2.
		hql.append(" where id.host = ?1 and timeSystem < ?2");
		super.bulkUpdate(hql.toString(), new Object[]{host, purgeOlderThan});
	}

}
