/*
 * Runs a node's data copy, passing data type, file count and destination directory to the process
 * node, and round-trips those three values through parameters 1 to 3 of the phase VO.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

@ExcludeObfuscate
public class CopyNodeDataPhase extends ProcessNodeOrderPhase {
	private String destinationDirectory;
	private String dataType;
	private int fileCount;
	
	public CopyNodeDataPhase() {
		type = OrderPhase.Type.COPY_NODE_DATA;
	}

	public void setDestinationDirectory(String dir) {
		destinationDirectory = dir;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setProperties(OrderPhaseVO orderPhaseVO, Graph graph) throws OrderException {
		super.setProperties(orderPhaseVO, graph);
		destinationDirectory = orderPhaseVO.getParameter1();
		dataType = orderPhaseVO.getParameter2();
		// A missing or non-numeric count is not wrapped here; the NumberFormatException propagates
		// as it is.
		fileCount = Integer.parseInt(orderPhaseVO.getParameter3());
	}

	public OrderPhaseVO toVO() {
		OrderPhaseVO orderPhaseVO = super.toVO();
		orderPhaseVO.setParameter1(destinationDirectory);
		orderPhaseVO.setParameter2(dataType);
		orderPhaseVO.setParameter3(fileCount + "");
		return orderPhaseVO;
	}

	public void execute() throws OrderException {
		start();
		try {
			node.copyData(dataType, fileCount, destinationDirectory);
		} catch (NodeException e) {
			finishFailed();
			throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01067"));
		}
        finishSuccess();
	}

}
