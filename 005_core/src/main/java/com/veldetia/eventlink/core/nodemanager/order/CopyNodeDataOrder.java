/*
 * Copies data of one process node into a destination directory through a single abortable,
 * non-critical CopyNodeDataPhase. setProperties reads directory, data type and file count from
 * parameters 1 to 3, and analyse checks that the node exists and, on this host, that the directory
 * passes the permission check before adding the phase.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.io.File;

@ExcludeObfuscate
public class CopyNodeDataOrder extends NodeOrder {
	private String dataType;
    private int fileCount;
    private String destinationDirectory;

    public void setProperties(OrderVO orderVO) throws OrderException {
    	super.setProperties(orderVO);
        // Any exception while reading the parameters, such as a missing or non-numeric file count
        // like "ten", becomes NODEMANAGER01068 with the cause text.
        try {
        	destinationDirectory = orderVO.getParameter1();
        	dataType = orderVO.getParameter2();
        	fileCount = Integer.parseInt(orderVO.getParameter3());
        } catch (Exception e) {
        	throw new OrderException(new ELMessage("NODEMANAGER01068", e.toString()));
        }
    }

    public void init() throws OrderInitException {
		super.init();
    }

	public void analyse() throws OrderException {
        ProcessNode node = graph.getProcessNode(nodeID);
		if (node == null) {
            // nodeID is appended to an empty string to pass it as message text.
            throw new OrderException(new ELMessage("NODEMANAGER01066", nodeID + ""));
		}
		// directory permissions are checked here only when the node runs on this host
        if (node.getHost().equals(host)) {
    		File dir = new File(destinationDirectory);
    		try {
        		FileOperations.dirPermissionCheck(dir);
        	} catch (FileException e) {
        		throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER01069", destinationDirectory));
        	}
        }
		CopyNodeDataPhase copyNodeDataPhase = orderPhaseFactory.createCopyNodeDataPhase();
		copyNodeDataPhase.setAbortable(true);
		copyNodeDataPhase.setCriticalPhase(false);
		copyNodeDataPhase.setDataType(dataType);
		copyNodeDataPhase.setDestinationDirectory(destinationDirectory);
		copyNodeDataPhase.setFileCount(fileCount);
		copyNodeDataPhase.setNode(node);
		orderPhases.add(copyNodeDataPhase);
	}
}
