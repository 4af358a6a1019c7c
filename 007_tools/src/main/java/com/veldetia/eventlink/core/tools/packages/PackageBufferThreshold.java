package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Setting stored under the name NodeBufferThreshold; the value string is carried through unchanged
 * between the DOM and DBStruct forms.
 */
public class PackageBufferThreshold extends PackageSetting {
  protected static final String BUFFER_THRESHOLD = "NodeBufferThreshold";

  protected PackageBufferThreshold(DBStruct setting) {
    super(setting);
  }

  /**
   * Builds from a buffer_threshold element; name is fixed here because the element itself does not
   * carry it.
   */
  protected PackageBufferThreshold(Element setting) {
    value = DomOperations.getValue(setting);
    name = BUFFER_THRESHOLD;
  }

  /**
   * returns the DOM element representing the PackageBufferThreshold object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    Element setting = doc.createElement("buffer_threshold");
    DomOperations.setValue(setting, value, doc);
    return setting;
  }
}
