/*
 * Implements the parameter file read by selecting only the paramFile column of NodeParamFileVO
 * rows whose nodeId matches, giving one byte array per row.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.NodeParamFileVO;

import java.util.List;

public class NodeParamFileDaoImpl extends AbstractDao implements NodeParamFileDao {

	@Override
	public List<byte[]> findFileContent(long nodeId) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("select npf.paramFile ");
		hql.append("from ");
		hql.append(NodeParamFileVO.class.getName());
		hql.append(" npf where npf.nodeId = ?1");
		
		return super.find(hql.toString(), new Object[] {nodeId}); 
	}

}
