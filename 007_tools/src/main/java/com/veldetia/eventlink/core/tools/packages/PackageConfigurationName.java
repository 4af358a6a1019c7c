package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * container class for the name of the configuration which will be used to import a
 * data structure
 */
public class PackageConfigurationName implements PackageElement {
  /**
   * the name of the configuration
   */
  private String name;

  /**
   * constructor from DBStruct object
   * @param config the dbstruct object
   */
  protected PackageConfigurationName(DBStruct config) {
    // Reads CfgName from the parent struct passed in, for example a group row, not from a nested
    // struct.
    name = config.getString("CfgName");
  }

  /**
   * constructor from DOM object
   * @param config the DOM element
   */
  protected PackageConfigurationName(Element config) {
    name = config.getAttribute("name");
  }

  /**
   * returns the DOM representation of the object
   * @param doc the DOM document which will contain the element
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    Element config = doc.createElement("configuration");
    config.setAttribute("name", name);
    return config;
  }

  /**
   * converts the configuration name object to DBStruct object
   * @return the DBStruct object
   */
  public DBStruct toDB() {
    // A fresh struct with only CfgName; PackageGroup.toDB copies this single value back into its
    // own row.
    DBStruct config = new DBStruct();
    config.setString("CfgName", name);
    return config;
  }
}
