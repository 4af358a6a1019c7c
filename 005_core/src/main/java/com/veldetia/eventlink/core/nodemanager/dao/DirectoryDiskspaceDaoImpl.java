/*
 * Reads all DirectoryDiskspaceVO rows and bulk-deletes old ones through AbstractDao.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.DirectoryDiskspaceVO;

import java.util.Date;
import java.util.List;

public class DirectoryDiskspaceDaoImpl extends AbstractDao implements DirectoryDiskspaceDao {
	
	public List<DirectoryDiskspaceVO> findAll() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(DirectoryDiskspaceVO.class.getName());
		return super.find(hql.toString(), null);
	}
	
	public void deleteOlderThan(String host, Date time) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(DirectoryDiskspaceVO.class.getName());
		// The comparison is strict, so a row whose timeSystem equals time is kept; only rows of
		// the given host are removed.
		hql.append(" ds where host = ?1 and ds.timeSystem < ?2");
		super.bulkUpdate(hql.toString(), new Object[]{host, time});
	}
}
