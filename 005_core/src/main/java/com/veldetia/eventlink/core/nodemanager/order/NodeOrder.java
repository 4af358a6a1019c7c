/*
 * Base for orders aimed at one node of a stream. setProperties stores the order's node ID after
 * the stream-level properties are set. The disable, enable and kill orders look that ID up in the
 * graph during analyse.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

@ExcludeObfuscate
public abstract class NodeOrder extends StreamOrder {
    protected long nodeID;

    public NodeOrder() {
    }

    @Override
    public void init() throws OrderInitException {
        super.init();
    }

    @Override
    public void setProperties(OrderVO orderVO) throws OrderException {
        super.setProperties(orderVO);
        nodeID = orderVO.getNodeId();
    }
}
