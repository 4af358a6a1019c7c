/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the hosts that services.RestHostService of the tools reads, for the host checks of
 * an import.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.core.tools.services.DbHostService;
import com.veldetia.eventlink.services.HostDto;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("hosts")
@Produces(RestServer.JSON)
public class HostsApi {

    /**
     * GET /hosts: the hosts of EL_HOSTS, by name only.
     */
    @GET
    public List<HostDto> getHosts() {
        List<HostDto> hosts = new ArrayList<HostDto>();
        for (String name : new DbHostService().getHosts()) {
            HostDto host = new HostDto();
            host.setHost(name);
            hosts.add(host);
        }
        return hosts;
    }
}
