/*
 * Shows the nodes of a StreamDetails object as a numbered list sorted by name, optionally limited
 * to multi-NE nodes. It also maps a chosen number back to a node name, and a name to its node
 * version id. The constructor fixes and sorts the node list once, so the numbers that getData
 * prints are the ones getNodeName accepts.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.maintenance.ConciseNodeBrowser;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.services.streams.LinkedNode;
import com.veldetia.eventlink.services.streams.StreamDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConciseRestNodeBrowser extends ConciseNodeBrowser {

  List<LinkedNode> nodes;

  /**
   * Compares lower-cased names, so "beta" sorts before "Gamma" whatever their case.
   */
  private static Comparator<LinkedNode> nodeNameComparator = new Comparator<LinkedNode>() {
    @Override
    public int compare(LinkedNode node1, LinkedNode node2) {
      String nodeName1 = node1.getName().toLowerCase();
      String nodeName2 = node2.getName().toLowerCase();
      return nodeName1.compareTo(nodeName2);
    }
  };

  public ConciseRestNodeBrowser(StreamDetails streamDetails, boolean onlyMultiNENode) {
    if (onlyMultiNENode) {
      List<LinkedNode> allNodes = streamDetails.getNodes();
      nodes = new ArrayList<LinkedNode>();
      for (LinkedNode node : allNodes) {
        if (node.isMultiNe()) {
          nodes.add(node);
        }
      }
    } else {
      nodes = streamDetails.getNodes();
    }
    // The list is sorted once here, so the positions shown by getData and looked up by getNodeName
    // stay the same.
    Collections.sort(nodes, nodeNameComparator);
  }

  public ConciseRestNodeBrowser(StreamDetails streamDetails) {
    this(streamDetails, false);
  }

  @Override
  public List<String> getData() throws ToolException {
    List<String> lines = new ArrayList<String>();
    String line;
    String nodeName;
    int i = 0;

    for (LinkedNode node : nodes) {
      nodeName = node.getName();
      String[] args = { "" + (i + 1), nodeName, node.getDescription() == null ? "" : node.getDescription() };
      line = null;

      try {
        // If formatting fails, a null line is still added, so line i keeps matching node i.
        line = StringUtil.printf("%->5s %->40s %->30s", args);
      } catch (InvalidFormatException e) {
        // swallow
      }

      lines.add(line);
      i++;
    }

    return lines;
  }

  @Override
  public String getNodeName(int id) {
    // Valid ids run from 1 to the node count; 0, negatives or ids past the end give null. With 3
    // nodes, id 3 returns the third name.
    if (id > nodes.size()) {
      return null;
    }
    if (id > 0) {
      LinkedNode node = nodes.get(id - 1);
      return node.getName();
    }
    return null;
  }

  /**
   * Returns the version id of the first node whose name matches exactly, case included, or null
   * when no node matches.
   */
  @Override
  public Long getNodeVersionId(String nodeName) {
    Long nodeVersionId = null;
    for (LinkedNode node : nodes) {
      if (node.getName().equals(nodeName)) {
        nodeVersionId = node.getNodeVersionId().getValue();
        break;
      }
    }
    return nodeVersionId;
  }
}
