/*
 * Base for orders that target one named host. setProperties takes that host name from the first
 * order parameter, and isThisHostOrder compares it to this process's host ignoring case, so
 * "NodeA" matches "nodea".
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

public abstract class HostOrder extends Order {
    private String appliedHost;

    @Override
    public boolean isThisHostOrder() throws OrderException {
        return host.equalsIgnoreCase(appliedHost);
    }

    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        appliedHost = getAppliedHost(orderVO);
        super.setProperties(orderVO);
    }

    private String getAppliedHost(OrderVO orderVO) {
        return orderVO.getParameter1();
    }
}
