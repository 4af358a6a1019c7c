package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * container class for the versioned application a node runs
 */
public class PackageApplication extends PackageVersion {
  /**
   * holds the name of the application
   */
  private String name;

  /**
   * constructor from DOM element: the version attributes and the name attribute
   * @param application the DOM element
   */
  protected PackageApplication(Element application) {
    super(application);
    name = application.getAttribute("name");
  }

  /**
   * constructor from DBStruct
   * @param application the DBStruct object
   */
  protected PackageApplication(DBStruct application) {
    super(application);
    name = application.getString("Name");
  }

  /**
   * returns the DOM element representing the PackageApplication object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    Element application = doc.createElement("application");
    // The version numbers are written as decimal text; patch is a string and goes in unchanged.
    application.setAttribute("major", ""+major);
    application.setAttribute("minor", ""+minor);
    application.setAttribute("defect", ""+defect);
    application.setAttribute("patch", patch);
    // Concatenation turns a null name into the text "null".
    application.setAttribute("name", ""+name);
    return application;
  }

  /**
   * returns the DBStruct object representing the PackageApplication object: the version fields
   * and Name
   * @return the DBStruct representing
   */
  public DBStruct toDB() {
    DBStruct application = super.toDB();
    // The database key is Name, while the XML attribute is name; both must stay as they are for
    // existing data.
    application.setString("Name", name);
    return application;
  }
}
