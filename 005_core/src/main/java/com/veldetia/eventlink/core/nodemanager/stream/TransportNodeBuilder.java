/*
 * Links each sender transport node in a graph to its receiver, found by the sender's remote node
 * ID. Both sides learn the other's host, and the pair is joined as out node and normal in node.
 * setGraph must be called before connectTransportNodes.
 */
package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.TransportNode;

/** Builder to configure the transport nodes. */
public class TransportNodeBuilder {

  private Graph graph;

  public void setGraph(Graph graph) {
    this.graph = graph;
  }

  /**
   * Configures the transport nodes.
   * 
   * @throws ConfigException ConfigException
   */
  public void connectTransportNodes() throws ConfigException {

    for (TransportNode sender : graph.getSenderNodes()) {
      // The node found under the remote ID is cast to TransportNode.
      TransportNode receiver = (TransportNode) graph.getProcessNode(sender.getRemoteNodeID());
      if (receiver == null) {
        // With no receiver found, the build fails; senders handled earlier in the loop stay
        // linked.
        throw new ConfigException(new ELMessage("NODEMANAGER01078", sender.getNodeID() + ""));
      } else {
        // Hosts are copied both ways so each end knows where its peer runs.
        sender.setRemoteHost(receiver.getHost());
        receiver.setRemoteHost(sender.getHost());
        sender.addOutNode(receiver);
        receiver.addNormalInNode(sender);
      }
    }
  }

}
