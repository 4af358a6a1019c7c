/*
 * Carries only a node's name and converts it between the DB key "Name" and a "node" element with a
 * name attribute. It writes the same element name as PackageNode but with no child elements.
 * Equality and toString use the name alone.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageNodeName implements PackageElement {
  private String name = null;

  protected PackageNodeName(DBStruct node) throws PackageException {
    name = node.getString("Name");
  }

  protected PackageNodeName(Element element) {
    name = element.getAttribute("name");
  }

  @Override
public Element toDoc(Document document) {
    Element element = document.createElement("node");
    element.setAttribute("name", name);

    return element;
  }

  @Override
public DBStruct toDB() {
    DBStruct struct = new DBStruct();
    struct.setString("Name", name);

    return struct;
  }

  /**
   * Only another PackageNodeName can match, so a full PackageNode with the same name is not equal
   * here. The other object's name must be set.
   */
  @Override
public boolean equals(Object obj) {
    if (!(obj instanceof PackageNodeName)) {
      return false;
    } else {
      PackageNodeName node = (PackageNodeName) obj;
      if (node.name.equals(name)) {
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
public String toString() {
    return "name: " + name;
  }
}
