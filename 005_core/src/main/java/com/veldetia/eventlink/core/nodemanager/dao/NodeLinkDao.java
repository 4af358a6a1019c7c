/*
 * Declares the lookup of target nodes for one link copy of a writing node.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import java.util.List;

public interface NodeLinkDao {
	List<Object[]> getLinkDetails(long writingNodeId, long streamVersionId, int linkCopyNumber) throws DaoException;
}
