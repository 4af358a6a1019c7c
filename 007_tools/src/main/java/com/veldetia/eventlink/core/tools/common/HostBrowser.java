/*
 * Lists database hosts as numbered lines of name and address, and turns a chosen number back into
 * a host name. getData reloads the host list on each call and keeps it, so getHostName needs a
 * prior getData call and refers to the latest list.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.ArrayList;
import java.util.List;

public class HostBrowser implements Browser {
  private String titleLine;
  private List<DBHost> hosts;

  public HostBrowser() {
    titleLine = new String();
    String id = "ID";
    String host = "Host";
    String address = "Address";

    String[] args = { id, host, address };

    try {
      // If formatting fails, the title stays an empty string and construction still completes.
      this.titleLine = StringUtil.printf("%->5s %->35s %->35s", args);
    } catch (InvalidFormatException e) {
      // swallow
    }
  }

  @Override
  public String getTitle() {
    return this.titleLine;
  }

  @Override
  public List<String> getData() throws ToolException {

    DBHostLoader hostLoader = new DBHostLoader();
    DBHost host = new DBHost();

    List<String> lines = new ArrayList<String>();
    String line;
    String[] args;
    try {
      hosts = hostLoader.loadHosts(null);
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57000"));
    }
    int elems = hosts.size();
    for (int i = 0; i < elems; i++) {
      host = hosts.get(i);
      args = new String[] { i + 1 + "", host.hostName, host.address };
      line = new String();
      try {
        // On a formatting failure an empty line is still added, so line numbers keep matching host
        // positions.
        line = StringUtil.printf("%->5s %->35s %->35s", args);
      } catch (InvalidFormatException e) {
        // swallow
      }

      lines.add(line);
    }

    return lines;
  }

  /**
   * Accepts 1 to the host count; any other id gives null.
   */
  public String getHostName(int id) {
    if (id > hosts.size()) {
      return null;
    }
    if (id > 0) {
      DBHost host = hosts.get(id - 1);
      return host.hostName;
    }
    return null;
  }
}
