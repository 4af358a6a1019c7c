package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * container class for a group data structure
 * holding its name, configuration name, description, node type,
 * parameters and node names
 */
public class PackageGroup implements PackageElement {
  /**
   * Params array
   */
  private List<PackageElement> params = new ArrayList<PackageElement>();

  /**
   * Nodes array
   */
  private List<PackageElement> nodeNames = new ArrayList<PackageElement>();

  /**
   * name of the data structure
   */
  private String name = null;

  /**
   * configuration name
   */
  private PackageConfigurationName cfgName = null;

  /**
   * description of the data structure
   */
  private String description = null;

  /**
   * holds the node type for which the data structure is created
   */
  private NodeType nodeType = null;

  /**
   * Shared helper that converts the parameter and node lists in both directions.
   */
  PackageElementHandler elementHandler = new PackageElementHandler();

  /**
   * constructor from DBStruct
   * @param group the DBStruct object
   */
  protected PackageGroup(DBStruct group) throws PackageException {
    // The configuration name is taken from the CfgName key of this same row.
    name = group.getString("Name");
    cfgName = new PackageConfigurationName(group);
    description = group.getString("Description");
    try {
      // NodeException from an unrecognised node type is rethrown as a PackageException with the
      // SYSTEMTOOLS60009 message.
      nodeType = new NodeType(group.getString("NodeType"));
    } catch (NodeException e) {
      throw new PackageException(new ELMessage("SYSTEMTOOLS60009",e.getMessage()));
    }
    elementHandler.setPackageElements(group, params, "Params", PackageElementFactory.PACKAGE_PARAMETER);
    // Node names are read with PACKAGE_NODE_NAME, so each GroupNodes row becomes a
    // PackageNodeName.
    elementHandler.setPackageElements(group, nodeNames, "GroupNodes", PackageElementFactory.PACKAGE_NODE_NAME);
  }

  /**
   * constructor from DOM element
   * @param group the DOM element
   */
  protected PackageGroup(Element group) throws PackageException {
    name = group.getAttribute("name");
    // The configuration child is expected to be present, and type is used for the node type in the
    // same way.
    cfgName = new PackageConfigurationName(DomOperations.getElement("configuration", group));
    description = DomOperations.getValueOfElement("description", group);
    nodeType = new NodeType(DomOperations.getElement("type", group));
    // In DOM form a duplicate parameter or node raises a PackageException; the DBStruct
    // constructor accepts duplicates.
    elementHandler.setPackageElements(group, params, "parameters", "parameter", PackageElementFactory.PACKAGE_PARAMETER);
    elementHandler.setPackageElements(group, nodeNames, "nodes", "node", PackageElementFactory.PACKAGE_NODE_NAME);
  }

  /**
   * returns the DOM element representing the PackageGroup object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    Element group = doc.createElement("group");
    group.setAttribute("name", name);
    // Child order is configuration, description, type, parameters, nodes; the DOM constructor
    // finds each of them by tag name.
    Element cfgTmp = cfgName.toDoc(doc);
    group.appendChild(cfgTmp);
    DomOperations.setValueOfElement("description", description, group, doc);
    Element nodeTypeTmp = nodeType.toDoc(doc);
    group.appendChild(nodeTypeTmp);
    elementHandler.setPackageElements(doc, group, params, "parameters");
    elementHandler.setPackageElements(doc, group, nodeNames, "nodes");
    return group;
  }
  /**
   * returns the DBStruct object representing the PackageGroup object
   * @return the DBStruct object
   */
  public DBStruct toDB() {
    DBStruct group = new DBStruct();
    group.setString("Name", name);
    group.setString("CfgName", cfgName.toDB().getString("CfgName"));
    group.setString("Description", description);
    group.setString("NodeType", nodeType.toDB());
    // The owner and the modification time are taken from the running JVM when the struct is
    // produced, not from the stored data.
    group.setString("UserName", System.getProperty("user.name"));
    group.setDate("ModificationTime", new Date());
    elementHandler.packageElementsToDB(group, params, "Params");
    elementHandler.packageElementsToDB(group, nodeNames, "GroupNodes");
    return group;
  }

  /**
   * checks if the parameter contains the same group structure, if so -> true
   * @param obj the object to compare with
   * @return true if obj contains the same group structure
   */
  public boolean equals(Object obj) {
    // Groups compare by name only; name must be non-null, because equals is called on this group's
    // name.
    if(!(obj instanceof PackageGroup)) return false;
    PackageGroup group = (PackageGroup) obj;
    if(group.name.equals(this.name)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * returns the name of the object
   */
  public String toString() {
    return "name: " + name;
  }
}
