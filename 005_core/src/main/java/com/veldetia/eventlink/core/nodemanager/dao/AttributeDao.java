/*
 * Declares lookups and deletion of node and stream attributes, selected by attribute name, stream
 * id or modification time.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.vo.NodeAttributeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamAttributeVO;

import java.util.Date;
import java.util.List;

/**
 * Defines method for node-attributes query
 *
 */
public interface AttributeDao {
	
	public void deleteNodeAttributes(String name, String nodeKey) throws DaoException;
	public List<NodeAttributeVO> getNodeAttributes(String name) throws DaoException;
	/**
	 * Only attributes modified strictly after the given time are returned.
	 */
	public List<NodeAttributeVO> getNodeAttributes(String name, Date after) throws DaoException;
	public List<NodeAttributeVO> getNodeAttributes(long streamId) throws DaoException;
	public List<StreamAttributeVO> getStreamAttributes(long streamId) throws DaoException;

}
