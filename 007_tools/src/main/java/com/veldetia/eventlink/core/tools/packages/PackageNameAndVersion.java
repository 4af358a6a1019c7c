/*
 * Adds a name to a PackageVersion. In every constructor and writer the parent handles the version
 * first, and then the name is read or added as the XML attribute "name" or the DB key "Name".
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageNameAndVersion extends PackageVersion {
  private String name;

  protected PackageNameAndVersion(String name, String version) throws PackageException {
    super(version);
    this.name = name;
  }

  protected PackageNameAndVersion(Element element) {
    super(element);
    name = element.getAttribute("name");
  }

  protected PackageNameAndVersion(String name, int major, int minor, int defect, String patch) {
    super(major, minor, defect, patch);
    this.name = name;
  }

  protected String getName() {
    return name;
  }

  @Override
public Element toDoc(Document doc) {
    Element element = super.toDoc(doc);
    // Concatenating with an empty string passes the text "null" rather than a null value when no
    // name is set.
    element.setAttribute("name", "" + name);
    return element;
  }

  @Override
public DBStruct toDB() {
    DBStruct struct = super.toDB();
    struct.setString("Name", name);
    return struct;
  }

  protected PackageNameAndVersion(DBStruct struct) {
    super(struct);
    name = struct.getString("Name");
  }
}
