/*
 * setProperties validates and trims the new name, analyse creates no phases, and execute renames
 * the stream through its StreamController between start and finishSuccess.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.stream.StreamController;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

/**
 * Changes the name of a stream.
 * New name is provided using orderVO parameter1.
 */
@ExcludeObfuscate
public class ChangeStreamNameOrder extends StreamOrder {

	private String newName;

	@Override
	public void init() throws OrderInitException {
		super.init();
	}

	@Override
    public void analyse() throws OrderException {
	}

	@Override
	public void setProperties(OrderVO orderVO) throws OrderException {
		super.setProperties(orderVO);
		newName = orderVO.getParameter1();
        if (newName == null) {
           	throw new OrderException(new ELMessage("NODEMANAGER01073"));
        }
        // Example: "  sales " becomes "sales"; a null or all-blank name fails with
        // NODEMANAGER01073.
        newName = newName.trim();
        if (newName.length() == 0) {
        	throw new OrderException(new ELMessage("NODEMANAGER01073"));
        }
	}

	@Override
	public void execute() throws OrderException {
		start();
        // The rename is done directly in execute, with no phases and no transaction opened by this
        // order.
        StreamController streamController = streamManager.getStream(streamID);
        streamController.changeName(newName);
		finishSuccess();
	}

}
