package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * container class for the name of a link
 */
public class PackageLink implements PackageElement {
  /**
   * name of the link
   */
  private String name;

  /**
   * constructor from DBStruct
   * @param storage the DBStruct object
   */
  protected PackageLink(DBStruct storage) {
    // Reads the LinkName key, the same key toDB writes.
    name = storage.getString("LinkName");
  }

  /**
   * constructor from DOM element
   * @param storage the DOM element
   */
  protected PackageLink(Element storage) {
    // In XML the link name is the element text, not an attribute.
    name = DomOperations.getValue(storage);
  }

  /**
   * returns the DOM element representing the PackageLink object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    // Writes a link element whose text is the name, matching the DOM constructor.
    Element link = doc.createElement("link");
    DomOperations.setValue(link, name, doc);
    return link;
  }

  /**
   * returns the DBStruct object representing the PackageLink object
   * @return the DBStruct object
   */
  public DBStruct toDB() {
    DBStruct link = new DBStruct();
    link.setString("LinkName", name);
    return link;
  }

  /**
   * checks if the parameter contains the same link name, if so -> true
   * @param obj the object to compare with
   * @return true if obj contains the same link name
   */
  public boolean equals(Object obj) {
    // Links compare by name only; a null name on the other link throws NullPointerException.
    if(!(obj instanceof PackageLink)) return false;
    PackageLink link = (PackageLink) obj;
    if(link.name.equals(this.name)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * returns the name of the link
   */
  public String toString() {
    return "name: " + name;
  }
}
