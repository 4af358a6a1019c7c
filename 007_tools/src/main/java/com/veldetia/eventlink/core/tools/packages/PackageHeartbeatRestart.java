/*
 * Holds the heartbeat-restart setting both as a flag and as the "1"/"0" string in the inherited
 * value. Database rows use "1"/"0" while the DOM uses "true"/"false"; the DBStruct constructor
 * relies on PackageSetting to fill value and name.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageHeartbeatRestart extends PackageSetting {
  protected static final String HEARTBEAT_RESTART = "HeartbeatRestart";
  private boolean heartbeatRestart;

  protected PackageHeartbeatRestart(DBStruct setting) {
    super(setting);
    // Anything other than "1" gives false, and a null value would throw here.
    if (value.equals("1")) {
      heartbeatRestart = true;
    } else {
      heartbeatRestart = false;
    }
  }

  protected PackageHeartbeatRestart(Element setting) {
    String str_heartbeatRestart = DomOperations.getValue(setting);
    // Only the exact string "true" counts, so "TRUE" stores "0".
    if (str_heartbeatRestart.equals("true")) {
      heartbeatRestart = true;
      value = "1";
    } else {
      heartbeatRestart = false;
      value = "0";
    }
    name = HEARTBEAT_RESTART;
  }

  /**
   * returns the DOM element representing the PackageHeartbeatRestart object
   * @param doc the DOM document
   * @return the DOM element
   */
  public Element toDoc(Document doc) {
    Element setting = doc.createElement("heartbeat_restart");
    // Writes "true"/"false", which the DOM constructor reads back.
    DomOperations.setValue(setting, "" + heartbeatRestart, doc);
    return setting;
  }
}
