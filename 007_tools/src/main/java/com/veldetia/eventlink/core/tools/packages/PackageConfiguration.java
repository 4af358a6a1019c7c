package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * container class for a versioned data structure which holds configuration info
 */
public class PackageConfiguration extends PackageVersion {
  /**
   * holds the name of the data structure
   */
  private String name;

  /**
   * constructor from objects
   * @param structName the name of the data structure
   * @param version the version string
   */
  protected PackageConfiguration(String structName, String version) throws PackageException {
    super(version);
    name = structName;
  }

  /**
   * Version fields are read by PackageVersion; the name comes from the name attribute, which gives
   * an empty string when the attribute is absent.
   */
  protected PackageConfiguration(Element config) {
    super(config);
    name = config.getAttribute("name");
  }

  protected PackageConfiguration(String structName, int major, int minor, int defect, String patch) {
    super (major, minor, defect, patch);
    name = structName;
  }

  /**
   * returns the name of the data structure
   */
  protected String getName() {
    return name;
  }

  /**
   * returns the DOM element representing the PackageConfiguration object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    // Shares the "configuration" tag with PackageConfigurationName, which carries only the name
    // attribute; the readers tell them apart by context, not by tag.
    Element config = doc.createElement("configuration");
    config.setAttribute("major", ""+major);
    config.setAttribute("minor", ""+minor);
    config.setAttribute("defect", ""+defect);
    config.setAttribute("patch", patch);
    // The concatenation writes the text "null" when no name was set, so a later read gives back
    // "null" rather than null.
    config.setAttribute("name", ""+name);
    return config;
  }

  /**
   * returns the DBStruct object representing the PackageConfiguration object
   * @return the DBStruct representing
   */
  public DBStruct toDB() {
    // Starts from the version fields written by PackageVersion and adds Name, so both forms keep
    // the same keys.
    DBStruct config = super.toDB();
    config.setString("Name", name);
    return config;
  }

  /**
   * constructor from DBStruct
   * @param config the DBStruct object
   */
  protected PackageConfiguration(DBStruct config) {
    super(config);
    name = config.getString("Name");
  }
}
