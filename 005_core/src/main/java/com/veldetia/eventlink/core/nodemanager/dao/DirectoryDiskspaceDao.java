/*
 * Declares reading every directory disk space record and purging a host's records older than a
 * given time.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.DirectoryDiskspaceVO;

import java.util.Date;
import java.util.List;

public interface DirectoryDiskspaceDao {
	List<DirectoryDiskspaceVO> findAll() throws DaoException;
	void deleteOlderThan(String host, Date time) throws DaoException;
}
