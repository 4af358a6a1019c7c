package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * container class for library data structure
 */
public class PackageLibrary extends PackageVersion {
  /**
   * the name of the data structure
   */
  private String name;

  /**
   * constructor from objects
   * @param name the name of the data structure
   * @param version the version string
   */
  protected PackageLibrary(String name, String version) throws PackageException {
    super(version);
    this.name = name;
  }

  /**
   * constructor from DOM element
   * @param library the DOM element
   */
  protected PackageLibrary(Element library) {
    // Version attributes are read by PackageVersion; the name comes from the name attribute.
    super(library);
    name = library.getAttribute("name");
  }

  protected PackageLibrary(String name, int major, int minor, int defect, String patch) {
    super (major, minor, defect, patch);
    this.name = name;
  }

  /**
   * returns the name of the data structure
   */
  protected String getName() {
    return name;
  }

  /**
   * returns the DOM element representing the PackageLibrary object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    Element library = doc.createElement("library");
    library.setAttribute("major", ""+major);
    library.setAttribute("minor", ""+minor);
    library.setAttribute("defect", ""+defect);
    library.setAttribute("patch", patch);
    // The text "null" is written when no name was set.
    library.setAttribute("name", ""+name);
    return library;
  }

  /**
   * returns the DBStruct object representing the PackageLibrary object
   * @return the DBStruct representing
   */
  public DBStruct toDB() {
    // Library rows carry the version fields plus Name.
    DBStruct library = super.toDB();
    library.setString("Name", name);
    return library;
  }

  /**
   * constructor from DBStruct
   * @param library the DBStruct object
   */
  protected PackageLibrary(DBStruct library) {
    super(library);
    name = library.getString("Name");
  }

  /**
   * checks if the parameter contains the same library structure, if so -> true
   * @param obj the object to compare with
   * @return true if obj contains the same library structure
   */
  public boolean equals(Object obj) {
    // Versions are ignored: two libraries with the same name and different versions count as
    // duplicates, so setPackageElements rejects the second.
    if(!(obj instanceof PackageLibrary)) return false;
    PackageLibrary lib = (PackageLibrary) obj;
    // Throws NullPointerException if the other library's name is null.
    if(lib.name.equals(this.name)) {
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
