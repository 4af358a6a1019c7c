/*
 * Implements node log listing through HQL over NodeLogVO, with and without a stream id filter.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;

import java.util.List;

public class NodeLogDaoImpl extends AbstractDao implements NodeLogDao {
	@Override
	public List<NodeLogVO> getAllNodeLogs() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(NodeLogVO.class.getName());
		return super.find(hql.toString(), null);
	}
	
	@Override
	public List<NodeLogVO> getNodeLogsByStreamId(long streamId) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(NodeLogVO.class.getName());
		// Rows are matched on streamId, so a stream with several node logs yields several entries.
		hql.append(" nl where streamId = ?1");
		return super.find(hql.toString(), streamId);
	}
	

}
