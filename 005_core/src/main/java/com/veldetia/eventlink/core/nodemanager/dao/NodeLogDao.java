/*
 * Declares listing of node log entries, either all of them or those of one stream id.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;

import java.util.List;

public interface NodeLogDao {
	public List<NodeLogVO> getAllNodeLogs() throws DaoException;
	public List<NodeLogVO> getNodeLogsByStreamId(long streamId) throws DaoException;
}
