package com.veldetia.eventlink.core.nodemanager.stream;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.SystemConfig;
import com.veldetia.eventlink.core.nodemanager.node.Graph;
import com.veldetia.eventlink.core.nodemanager.node.Node;
import com.veldetia.eventlink.core.nodemanager.node.ProcessNode;

import java.util.List;

/**
 * Sets zero thresholds by walking back from this host's graph ends. Each node gets the largest
 * threshold of its successors plus the shift.
 */
@ExcludeObfuscate
public class ZeroThresholds implements SystemConfig.Observer {

  private String host;
  private int zeroThresholdShift;
  private SystemConfig systemConfig;

  /**
   * Initialises this ZeroThreshold object.
   * @throws InitException InitException
   */
  public void init() throws InitException {
    systemConfig.subscribeObserver(this);
  }
  
  public void systemConfigUpdated() {
  }

  /**
   * Sets the host name of this system. 
   * @param host the host name
   */
  @ExcludeObfuscate
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Sets the SystemConfig object for this system.
   * @param systemConfig the systemConfig 
   */
  @ExcludeObfuscate
  public void setSystemConfig(SystemConfig systemConfig) {
    this.systemConfig = systemConfig;
  }

  /**
   * Sets the value for the zero threshold shift amount.
   * @param zeroThresholdShift the shift amount
   */
  @ExcludeObfuscate
  public void setZeroThresholdShift(int zeroThresholdShift) {
    this.zeroThresholdShift = zeroThresholdShift;
  }

  /**
   * Sets the zero threshold values for the nodes of an event graph.
   * @param graph an event graph
   * @throws ConfigException ConfigException
   */
  public void setZeroThresholds(Graph graph) throws ConfigException {
    // Every host end must be a process node, otherwise the build fails.
    List<Node> hostEnds = graph.getHostEnds(host);
    for (Node node : hostEnds) {
      if (node.getType().isProcessNode()) {
        setZeroThreshold((ProcessNode) node);
      } else {
        throw new ConfigException(new ELMessage("NODEMANAGER01074", node.getName(), host));
      }
    }
  }

  /**
   * Sets the zero threshold on a process node.
   * @param node the process node
   * @throws ConfigException ConfigException
   */
  void setZeroThreshold(ProcessNode node) throws ConfigException {
    int value;

    // Ends and senders take the data zero threshold from the system config. For example, with a
    // default of 100 and a shift of 10, the process node before an end gets 110, and the one
    // before that gets 120.
    if (node.isEnd() || node.getType().isSender()) {
      // Use the default value for data zero threshold
      value = systemConfig.getDataZeroThreshold();
    } else {
      // Value is the maximum of all outnode values, incremented by a predefined shift
      value = getMaxThreshold(node);
      // A value of -1 means some successor has no threshold yet. The node is skipped, and a later
      // walk from another end reaches it again.
      if (value == -1) {
        return;
      } else {
        value = value + zeroThresholdShift;
      }
    }

    node.setZeroThreshold(value);

    // Process input node recursively
    if (!node.getType().isReceiver()) {
      // Moves back two links at a time, across the in node in between to the process nodes before
      // it. Only nodes on this host are walked. Receivers stop the walk.
      for (Node inNode : node.getNormalInNodes()) {
        List<Node> inNodes2 = inNode.getNormalInNodes();
        for (int j = 0; j < inNodes2.size(); j++) {
          ProcessNode inNode2 = (ProcessNode) inNodes2.get(j);
          if (inNode2.getHost().equals(host)) {
            setZeroThreshold(inNode2);
          }
        }
      }
    }
  }

  /**
   * Gets the maximum output zero threshold value of a node's output nodes.
   * @param node the node
   * @return the maximum value
   */
  private int getMaxThreshold(ProcessNode node) {
    int maxVal = -1;

    // Looks two links ahead, past the node in between to the next process nodes. Any unset value
    // (-1) makes the whole result -1, and a node with no such successors also yields -1.
    for (Node outNode : node.getOutNodes()) {
      List<Node> outNodes2 = outNode.getOutNodes();
      for (int j = 0; j < outNodes2.size(); j++) {
        ProcessNode outNode2 = (ProcessNode) outNodes2.get(j);
        int value = outNode2.getZeroThreshold();

        if (value == -1) {
          return -1;
        }
        if (value > maxVal) {
          maxVal = value;
        }
      }
    }

    return maxVal;
  }
}
