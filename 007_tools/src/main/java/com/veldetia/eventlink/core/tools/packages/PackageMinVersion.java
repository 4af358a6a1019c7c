package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageMinVersion implements PackageElement {
  protected String name;
  protected int min_major;
  protected int min_minor;
  protected int min_defect;
  protected boolean exact;

  protected PackageMinVersion(Element element) {
    name = element.getAttribute("name");
    // Each version attribute must hold a decimal integer. DOM returns an empty string for an
    // absent attribute, and the Integer constructor throws NumberFormatException on it.
    min_major = new Integer(element.getAttribute("min_major")).intValue();
    min_minor = new Integer(element.getAttribute("min_minor")).intValue();
    min_defect = new Integer(element.getAttribute("min_defect")).intValue();
    // Only the exact text "true" sets the flag. Any other value, including an absent attribute,
    // leaves it false.
    exact = element.getAttribute("exactversion").equals("true");
  }

  protected PackageMinVersion(String name, int min_major, int min_minor, int min_defect, boolean exactversion) {
    this.name = name;
    this.min_major = min_major;
    this.min_minor = min_minor;
    this.min_defect = min_defect;
    this.exact = exactversion;
  }

  protected String getName() {
    return name;
  }

  protected int getMinMajor() {
    return min_major;
  }

  protected int getMinMinor() {
    return min_minor;
  }

  protected int getMinDefect() {
    return min_defect;
  }

  protected boolean getExactVersion() {
    return exact;
  }

  @Override
public Element toDoc(Document doc) {
    Element element = doc.createElement("version");

    element.setAttribute("min_major", "" + min_major);
    element.setAttribute("min_minor", "" + min_minor);
    element.setAttribute("min_defect", "" + min_defect);
    element.setAttribute("exactversion", "" + exact);
    element.setAttribute("name", name);

    return element;
  }

  @Override
public DBStruct toDB() {
    DBStruct struct = new DBStruct();
    struct.setInt("MinVersionMajor", min_major);
    struct.setInt("MinVersionMinor", min_minor);
    struct.setInt("MinVersionDefect", min_defect);
    // The flag is stored as "1" or "0", matching the DBStruct constructor, which treats only "1"
    // as true.
    struct.setString("VersionExact", exact ? "1" : "0");
    struct.setString("Name", name);

    return struct;
  }

  protected PackageMinVersion(DBStruct version) {
    min_major = version.getInt("MinVersionMajor");
    min_minor = version.getInt("MinVersionMinor");
    min_defect = version.getInt("MinVersionDefect");
    name = version.getString("Name");
    // Any stored value other than "1" reads as false. The VersionExact string must be present,
    // since equals is called on it.
    exact = version.getString("VersionExact").equals("1");
  }
}
