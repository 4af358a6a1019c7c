/*
 * Holds the id of another order to abort, read from the order's first parameter; init and analyse
 * add no phases, so callers read the target through getTargetOrderID.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.logging.Logger;

@ExcludeObfuscate
public class AbortOrder extends Order {
    private long targetOrderID;
	private Logger log = Logger.getLogger(AbortOrder.class.getName());

	public long getTargetOrderID() {
		return targetOrderID;
	}

	public void setProperties(OrderVO orderVO) throws OrderException {
		super.setProperties(orderVO);
        String strTargetOrderID = orderVO.getParameter1();
        if (strTargetOrderID == null) {
        	throw new OrderException(new ELMessage("NODEMANAGER01028"));
        }
        try {
        	// Parsed as an int and widened to long, so ids beyond int range fail here with
        	// NODEMANAGER01027, as does non-numeric text.
        	targetOrderID = Integer.parseInt(strTargetOrderID);
        } catch (NumberFormatException e) {
        	throw new OrderException(new ELMessage("NODEMANAGER01027", strTargetOrderID, e.toString()));
        }
	}

	public void init() throws OrderInitException {
    }

    public void analyse() throws OrderException {
    }
}
