/*
 * Joins nodes, node links and stream versions in one HQL query to resolve where a writing node's
 * link leads.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.NodeLinkVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.util.List;

public class NodeLinkDaoImpl extends AbstractDao implements NodeLinkDao {

	@Override
	public List<Object[]> getLinkDetails(long writingNodeId, long streamVersionId, int linkCopyNumber) throws DaoException {
		StringBuilder hql = new StringBuilder();
		// Each row holds a node name and a host. A node without its own host falls back to the
		// stream version's defaultHost through coalesce. For example, a null node host with a
		// default host of 'h1' gives 'h1'.
		hql.append("select n.name, coalesce(n.host, sv.defaultHost) ");
		hql.append("from " + NodeVO.class.getName() + " n, ");
		hql.append(NodeLinkVO.class.getName() + " nl, ");
		hql.append(StreamVersionVO.class.getName() + " sv ");
		hql.append("where n.nodeVersionId = nl.id.nodeVersionId ");
		hql.append("and n.streamVersion.streamVersionId = sv.streamVersionId ");
		hql.append("and nl.id.writingNodeId = ?1 ");
		hql.append("and n.streamVersion.streamVersionId = ?2 ");
		hql.append("and nl.id.linkCopyNumber = ?3");
		
		return super.find(hql.toString(), new Object[] {writingNodeId, streamVersionId, linkCopyNumber});
	}
	
}
