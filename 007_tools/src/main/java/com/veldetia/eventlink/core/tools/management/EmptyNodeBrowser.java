/*
 * Supplies a node browser with no content: getData returns an empty list, every node ID yields an
 * EmptyLinkBrowser, and status lookups return null, so it can stand wherever a NodeBrowser is
 * expected.
 */
package com.veldetia.eventlink.core.tools.management;

import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.streams.NodeState;

import java.util.Collections;
import java.util.List;

/**
 * This node browser never contains any node (it is always empty).
 */
public class EmptyNodeBrowser extends AbstractNodeBrowser implements NodeBrowser {
	@Override
	public List<String> getData() throws ToolException {
		return Collections.emptyList();
	}

	@Override
	public LinkBrowser getLinkBrowser(NodeId nodeID) {
		return new EmptyLinkBrowser();
	}

	@Override
	public NodeState getNodeStatus(NodeId nodeID) {
		return null;
	}
}
