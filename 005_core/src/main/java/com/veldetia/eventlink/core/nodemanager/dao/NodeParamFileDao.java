/*
 * Declares the read of a node's stored parameter file contents as byte arrays.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import java.util.List;

public interface NodeParamFileDao {

	public List<byte[]> findFileContent(long nodeId) throws DaoException;
	
}
