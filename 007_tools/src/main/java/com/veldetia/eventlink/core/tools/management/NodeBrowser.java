/*
 * Browser over stream nodes that, for a given node ID, supplies a LinkBrowser of its output links
 * and its NodeState.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.tools.common.Browser;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.streams.NodeState;

public interface NodeBrowser extends Browser {
	/**---------------------------------------------------
	// Methods
	//---------------------------------------------------*/
	LinkBrowser getLinkBrowser(NodeId nodeID);
	NodeState getNodeStatus(NodeId nodeID);
}
