/*
 * Declares access to in-memory storage space records: listing all of them, adding one, and purging
 * one host's records older than a cutoff date.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.InmemoryStorageSpace;

import java.util.Date;
import java.util.List;

public interface InmemoryStorageSpaceDao {
	public List<InmemoryStorageSpace> findAllInmemoryStorageSpace() throws DaoException;
	public void addInmemoryStorageSpace(InmemoryStorageSpace inmemoryStorageSpace) throws DaoException;
	public void cleanup(Date purgeOlderThan, String host) throws DaoException;
}
