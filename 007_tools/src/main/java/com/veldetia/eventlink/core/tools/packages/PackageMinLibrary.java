/*
 * Minimum-version requirement for a named library. It reuses PackageMinVersion for parsing, fields
 * and DB conversion, writes a "library" element, and compares and prints by name only.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageMinLibrary extends PackageMinVersion {

  protected PackageMinLibrary(Element element) {
    super(element);
  }

  protected PackageMinLibrary(String name, int min_major, int min_minor, int min_defect, boolean exactversion) {
    super(name, min_major, min_minor, min_defect, exactversion);
  }

  @Override
public Element toDoc(Document doc) {
    Element element = doc.createElement("library");

    element.setAttribute("min_major", "" + min_major);
    element.setAttribute("min_minor", "" + min_minor);
    element.setAttribute("min_defect", "" + min_defect);
    element.setAttribute("exactversion", "" + exact);
    element.setAttribute("name", name);

    return element;
  }

  protected PackageMinLibrary(DBStruct struct) {
    super(struct);
  }

  /**
   * Libraries with the same name are equal even when their version bounds differ, so a list lookup
   * finds an entry by name alone. Only another PackageMinLibrary can match, and the other
   * library's name must be set.
   */
  @Override
public boolean equals(Object obj) {
    if (!(obj instanceof PackageMinLibrary)) {
      return false;
    } else {
      PackageMinLibrary lib = (PackageMinLibrary) obj;
      if (lib.name.equals(name)) {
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
