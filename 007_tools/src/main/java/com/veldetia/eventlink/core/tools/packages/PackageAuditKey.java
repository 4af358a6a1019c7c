package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One audit key of an application, configuration or library package: an "auditkey" element
 * holding the key as its text, stored as AuditKey.
 */
public class PackageAuditKey implements PackageElement {
  private String auditKey = null;

  protected PackageAuditKey(DBStruct struct) {
    auditKey = struct.getString("AuditKey");
  }

  protected PackageAuditKey(Element element) {
    auditKey = DomOperations.getValue(element);
  }

  @Override
  public Element toDoc(Document document) {
    Element element = document.createElement("auditkey");
    DomOperations.setValue(element, auditKey, document);
    return element;
  }

  @Override
  public DBStruct toDB() {
    DBStruct struct = new DBStruct();
    struct.setString("AuditKey", auditKey);
    return struct;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof PackageAuditKey)) {
      return false;
    }
    // Compares the key text alone, so an instance of a subclass with the same key also counts as
    // equal.
    return ((PackageAuditKey) obj).auditKey.equals(auditKey);
  }

  @Override
  public String toString() {
    return "auditkey: " + auditKey;
  }
}
