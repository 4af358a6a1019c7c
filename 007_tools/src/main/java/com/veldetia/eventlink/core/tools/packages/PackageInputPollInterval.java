package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Poll interval setting; the value string is copied unchanged, with no parsing or range check.
 */
public class PackageInputPollInterval extends PackageSetting {
  protected static final String INPUT_POLL_INTERVAL = "InputPollInterval";

  protected PackageInputPollInterval(DBStruct setting) {
    super(setting);
  }

  /**
   * Name is fixed to InputPollInterval, the same value the factory matches for DBStruct rows.
   */
  protected PackageInputPollInterval(Element setting) {
    value = DomOperations.getValue(setting);
    name = INPUT_POLL_INTERVAL;
  }

  /**
   * returns the DOM element representing the PackageInputPollInterval object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    Element setting = doc.createElement("input_poll_interval");
    DomOperations.setValue(setting, value, doc);
    return setting;
  }
}
