package com.veldetia.eventlink.core.tools.management;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.services.streams.LinkedNode;
import com.veldetia.eventlink.services.streams.NodeState;
import com.veldetia.eventlink.services.streams.StreamDetails;

import java.util.ArrayList;
import java.util.List;

public class RestNodeBrowser extends AbstractNodeBrowser {
	private StreamDetails stream;


	public RestNodeBrowser(StreamDetails stream) {
		this.stream = stream;
	}

	/**
	 * Get data about the nodes of the stream.
	 * 
	 * @return the nodes information
	 */
	@Override
	public List<String> getData() throws ToolException {
		List<String> lines = new ArrayList<String>();
		List<LinkedNode> nodes = stream.getNodes();

		// loop through the list and construct lines		
		for (LinkedNode node : nodes) {
			String line = "";
			// Nodes with no host of their own show the stream's default host.
			String host = node.getHost() != null ? node.getHost() : stream.getDefaultHost();

			String[] args = { "" + node.getNodeId().getValue(), node.getName(), host, node.getStatus().name() };
			try {
				line = StringUtil.printf("%->5s %->38s %->20s %->9s", args);
			} catch (InvalidFormatException e) {
			}

			lines.add(line);
		}

		return lines;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the {@link RestLinkBrowser} of the given node
	 */
	@Override
	public LinkBrowser getLinkBrowser(NodeId nodeID) {
		for (LinkedNode node : stream.getNodes())
			if (node.getNodeId().getValue().equals(nodeID.getValue()))
				return new RestLinkBrowser(node);
		
		// Unknown node IDs give an empty browser instead of null.
		return new EmptyLinkBrowser();
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * Returns <code>null</code> if the node is not found in the {@link StreamDetails}
	 * given in the constructor.
	 */
	@Override
	public NodeState getNodeStatus(NodeId nodeID) {
		for (LinkedNode node : stream.getNodes())
			if (node.getNodeId().getValue().equals(nodeID.getValue()))
				return node.getStatus();
		
		return null;
	}
}
