package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.NodeAttributeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamAttributeVO;

import java.util.Date;
import java.util.List;

@ExcludeObfuscate
public class AttributeDaoImpl extends AbstractDao implements  AttributeDao {

	/**
	 * Deletes attributes of node
	 * @param name
	 * @param nodeKey
	 * @throws DaoException
	 */
	public void deleteNodeAttributes(String name, String nodeKey) throws DaoException{
		
		StringBuilder hql = new StringBuilder();
		// A bulk JPQL delete bypasses the persistence context, so managed attribute entities
		// already loaded are not updated.
		hql.append("delete "); hql.append(NodeAttributeVO.class.getName());
		hql.append(" attr where attr.id.name = ?1 and attr.value = ?2");
		
		super.bulkUpdate(hql.toString(), new Object[]{name, nodeKey});

	}
	
	/**
	 * Returns attributes of node
	 * @param name
	 * @param after
	 * @return
	 * @throws DaoException
	 */
	public List<NodeAttributeVO> getNodeAttributes(String name, Date after) throws DaoException{
		
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(NodeAttributeVO.class.getName());
		// Strictly greater than, so an attribute modified exactly at the given time is excluded.
		hql.append(" attr where attr.id.name = ?1 and attr.modificationTime > ?2");
		
		return super.find(hql.toString(), new Object[] {name, after});
	}
	
	/**
	 * Returns attributes of node
	 * @param streamID
	 * @return
	 * @throws DaoException
	 */
	public List<NodeAttributeVO> getNodeAttributes(long streamID) throws DaoException{
		
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(NodeAttributeVO.class.getName());
		hql.append(" attr where attr.streamId = ?1");
		
		// The long is autoboxed and dispatched to the single-value find overload.
		return super.find(hql.toString(), streamID);
	}
	
	/**
	 * Returns attributes of node
	 * @param name
	 * @return
	 * @throws DaoException
	 */
	public List<NodeAttributeVO> getNodeAttributes(String name) throws DaoException{
		
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(NodeAttributeVO.class.getName());
		hql.append(" attr where attr.id.name = ?1");
		
		return super.find(hql.toString(), name);
	}

	/**
	 * Returns attributes of stream
	 * @param streamID
	 * @return
	 * @throws DaoException
	 */
	public List<StreamAttributeVO> getStreamAttributes(long streamID) throws DaoException{
		
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(StreamAttributeVO.class.getName());
		hql.append(" attr where attr.id.streamId = ?1");
		
		return super.find(hql.toString(), streamID);
	}

}
