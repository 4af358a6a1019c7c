/*
 * Minimum-version requirement for a named application. It takes its parsing, fields and DB
 * conversion from PackageMinVersion and changes only the XML element name.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageMinApplication extends PackageMinVersion {

  protected PackageMinApplication(Element element) {
    super(element);
  }

  protected PackageMinApplication(String name, int min_major, int min_minor, int min_defect, boolean exactversion) {
    super(name, min_major, min_minor, min_defect, exactversion);
  }

  /**
   * Writes the same five attributes the Element constructor reads, so the element can be read
   * back. The exact flag is written as "true" or "false".
   */
  @Override
public Element toDoc(Document doc) {
    Element element = doc.createElement("application");

    element.setAttribute("min_major", "" + min_major);
    element.setAttribute("min_minor", "" + min_minor);
    element.setAttribute("min_defect", "" + min_defect);
    element.setAttribute("exactversion", "" + exact);
    element.setAttribute("name", name);

    return element;
  }

  protected PackageMinApplication(DBStruct struct) {
    super(struct);
  }
}
