/*
 * Presents the host names supplied by a HostService as a numbered, fixed-width text listing and
 * maps a listing number back to its host name. The host list is fetched lazily on the first call
 * to getData, getHostName or exists and then reused. Later changes on the service side are
 * therefore not seen by this instance.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.tools.common.AbstractBrowser;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.HostService;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractHostBrowser extends AbstractBrowser implements HostBrowser {

    protected List<String> hostList;
    protected HostService hostService;

    public AbstractHostBrowser(HostService hostService) {
        this.hostService = hostService;
        title = new String();
        String id = "ID";
        String name = "Host name";
        String[] args = { id, name };

        // If formatting fails, the title stays an empty string; the rows in getData use the same
        // format so the columns line up under it.
        try {
            title = StringUtil.printf("%->5s %->70s", args);
        } catch (InvalidFormatException e) {
            // Ignore formatting error
        }
    }

    @Override
    public List<String> getData() throws ToolException {
        init();
        List<String> lines = new ArrayList<String>();
        int elems = hostList.size();

        for (int i = 0; i < elems; i++) {
            String hostName = hostList.get(i);

            // Numbers start at 1 so that they match the ids getHostName accepts; row number i+1
            // shows hostList element i.
            String[] args = { "" + (i + 1), hostName };

            String line = new String();

            try {
                line = StringUtil.printf("%->5s %->70s", args);
            } catch (InvalidFormatException e) {
                // Ignore formatting error
            }

            lines.add(line);
        }

        return lines;
    }

    private void init() {
        if (hostList == null) {
            hostList = hostService.getHosts();
        }
    }

    @Override
    public String getHostName(int id) {
        init();

        // Ids are 1-based: with three hosts, id 3 returns hostList.get(2), while id 4, 0 or any
        // negative id returns null.
        if (id > hostList.size()) {
            return null;
        }

        if (id > 0) {
            String hostName = hostList.get(id - 1);
            return hostName;
        }

        return null;
    }

    @Override
    public boolean exists(String hostName) {
        init();
        return hostList.contains(hostName);
    }

}
