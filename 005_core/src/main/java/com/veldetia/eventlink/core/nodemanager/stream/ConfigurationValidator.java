/*
 * Checks each directory node of a graph and throws a ConfigException at the first fault found,
 * with a message code and the node's or hosts' values. Both setters must run before
 * validateConfiguration is called, and the address map is read only for hybrid nodes.
 */
package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.node.DirectoryNode;
import com.veldetia.eventlink.core.nodemanager.node.Graph;

import java.util.Map;

public class ConfigurationValidator {

	private Graph graph;
	private Map<String, String> hostAddressMap;

	public void setGraph(Graph graph) {
		this.graph = graph;
	}

	public void setHostAddressMap(Map<String, String> hostAddrMap) {
		this.hostAddressMap = hostAddrMap;
	}

	public void validateConfiguration() throws ConfigException {
		// Inputs are checked first, so a node with neither inputs nor outputs gets the
		// missing-input code.
		for (DirectoryNode node : graph.getDirNodes(null)) {
			if (node.getAllInNodes().isEmpty()) {
				throw new ConfigException(new ELMessage("NODEMANAGER01081", node.getName(), node.getHost()));
			}
			else if (node.getOutNodes().isEmpty()) {
				throw new ConfigException(new ELMessage("NODEMANAGER01080", node.getName(), node.getHost()));
			}
			
			// A hybrid link requires the input and output hosts to share an address prefix
			if(node.getLinkType() == DirectoryNode.LinkType.HYBRID) {
				String inNodeHostAddress = hostAddressMap.get(node.getNormalInNodes().get(0).getHost());
				String outNodeHostAddress = hostAddressMap.get(node.getOutNodes().get(0).getHost());
				// The check passes when either address is a prefix of the other, which includes
				// two equal addresses.
				if(!inNodeHostAddress.startsWith(outNodeHostAddress) && !outNodeHostAddress.startsWith(inNodeHostAddress)) {
					throw new ConfigException(new ELMessage("NODEMANAGER01096", outNodeHostAddress, inNodeHostAddress));
				}
			}
		}
	}
}
