/*
 * Loads every host through DBHostLoader with a null argument and keeps only each hostName. A
 * DBException becomes a ToolException carrying the loader's message and code SYSTEMTOOLS57000.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.util.ArrayList;
import java.util.List;

/**
 * The host names of el_hosts, in the order they are read.
 */
public class DbHostService implements HostService {

    @Override
    public List<String> getHosts() {
        // Empty when the loader returns no hosts.
        List<String> hostNames = new ArrayList<String>();
        try {
            for (DBHost host : new DBHostLoader().loadHosts(null)) {
                hostNames.add(host.hostName);
            }
        } catch (DBException e) {
            throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57000"));
        }
        return hostNames;
    }
}
