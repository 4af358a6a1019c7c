/*
 * Declares listing, loading by host and GMT time, saving and purging old host CPU load records.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.HostCpuload;

import java.util.Date;
import java.util.List;

public interface HostCpuloadDao {
	List<HostCpuload> findAll() throws DaoException;
	HostCpuload load(String host, Date timeGMT) throws DaoException;	
	void save(HostCpuload hostCpuload) throws DaoException;
	void deleteOlderThan(String host, Date time) throws DaoException;
}
