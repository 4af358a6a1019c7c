/*
 * Deletes node logs older than a given number of days; the cutoff is fixed when setProperties
 * runs, and execute hands it to the node directory factory without creating phases.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.node.NodeDirectoryFactory;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

@ExcludeObfuscate
public class DeleteNodeLogOrder extends Order {

	private long olderThan;
	private NodeDirectoryFactory nodeDirectoryFactory;

	@ExcludeObfuscate
	public void setNodeDirectoryFactory(NodeDirectoryFactory nodeDirectoryFactory) {
		this.nodeDirectoryFactory = nodeDirectoryFactory;
	}

	@Override
	public void setProperties(OrderVO orderVO) throws OrderException {
		super.setProperties(orderVO);
		try {
			// Days are converted to milliseconds before the subtraction: "7" gives now minus
			// 604800000; a missing or non-numeric value fails with NODEMANAGER01076.
			olderThan = System.currentTimeMillis() - Long.parseLong(orderVO.getParameter1()) * 24 * 60 * 60 * 1000;
        } catch (Exception e) {
          	throw new OrderException(new ELMessage("NODEMANAGER01076", e.toString()));
        }
	}

	@Override
	public void init() throws OrderInitException {
	}

	@Override
	public void analyse() throws OrderException {
	}

	@Override
	public void execute() throws OrderException {
		start();
		nodeDirectoryFactory.deleteNodeLogs(olderThan);
		finishSuccess();
	}
}
