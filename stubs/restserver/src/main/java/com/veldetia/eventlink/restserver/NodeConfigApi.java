/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the node parameters and output links of package versions that
 * rest.NodeConfigResource of the tools reads for mass modify, from the tools' DbNodeConfigService.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.tools.dto.NodeParamsAndLinksDto;
import com.veldetia.eventlink.core.tools.services.DbNodeConfigService;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("nodeconfig")
@Produces(RestServer.JSON)
public class NodeConfigApi {

    /**
     * GET /nodeconfig/params?cfgVersionId=|appVersionId=|libVersionId=: the parameters of one
     * package version.
     */
    @GET
    @Path("params")
    public List<NodeParam> getNodeParams(@QueryParam("cfgVersionId") String cfgVersionId,
            @QueryParam("appVersionId") String appVersionId, @QueryParam("libVersionId") String libVersionId) throws Exception {
        return new DbNodeConfigService().getNodeParams(cfgVersionId, appVersionId, libVersionId);
    }

    /**
     * GET /nodeconfig/paramsandlinks?cfgVersionId=&appVersionId=&libVersionId=: the parameters of
     * a node of those package versions, and its configuration's output links.
     */
    @GET
    @Path("paramsandlinks")
    public NodeParamsAndLinksDto getNodeParamsAndLinks(@QueryParam("cfgVersionId") String cfgVersionId,
            @QueryParam("appVersionId") String appVersionId, @QueryParam("libVersionId") List<String> libVersionIds)
            throws Exception {
        return new DbNodeConfigService().getNodeParamsAndLinks(cfgVersionId, appVersionId, libVersionIds);
    }
}
