/*
 * Holds the directory node a phase acts on and keeps it, by id and name, in the phase VO.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

/**
 * Base class for order phases that run on a directory node.
 */
@ExcludeObfuscate
public abstract class DirectoryNodeOrderPhase extends OrderPhase {
	protected DirectoryNode node;

	public void setNode(DirectoryNode node) {
		this.node = node;
		// The phase's host follows the node's host whenever the node is set this way.
		host = node.getHost();
	}

	public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph) throws OrderException {
         super.setProperties(orderPhaseVO);
         // The graph node is cast, so a target id naming a node of another type throws
         // ClassCastException.
         node = (DirectoryNode) graph.getNode(orderPhaseVO.getTargetId());
	}

	public OrderPhaseVO toVO() {
		OrderPhaseVO orderPhaseVO = super.toVO();
		orderPhaseVO.setTargetId(node.getID());
		orderPhaseVO.setInfo2(node.getName());
		return orderPhaseVO;
	}
}
