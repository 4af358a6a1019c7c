/*
 * Builds the column header for stream listings and records whether only monitored streams are
 * listed, choosing both from the filter passed to the constructor.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;

public abstract class AbstractStreamBrowser extends AbstractBrowser implements StreamBrowser {

  protected boolean monitored;

  public AbstractStreamBrowser(StreamFilter type) {
    String id = "ID";
    String name = "Name";
    String activeVers = "Active version";
    String versions = "Versions";
    String status = "Status";

    // Only StreamFilter.ALL gives the unmonitored layout with a Versions column. Any other filter
    // sets monitored and replaces that column with Status, giving the name column 45 characters
    // instead of 35.
    if (type == StreamFilter.ALL) {
      this.monitored = false;
      this.title = new String();
      String[] args = { id, name, versions, activeVers };
      this.title = StringUtil.printf("%->5s %->35s %->20s %->15s", args);
    } else {
      this.monitored = true;
      this.title = new String();
      String[] args = { id, name, activeVers, status };
      this.title = StringUtil.printf("%->5s %->45s %->15s %->9s", args);
    }
  }

  protected boolean isMonitored() {
    return monitored;
  }

}
