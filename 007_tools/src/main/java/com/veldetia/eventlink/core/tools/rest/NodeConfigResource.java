/*
 * Fetches node parameters from a REST service through an ElResourceFactory. getNodeParams sends a
 * JSON GET to the "params" path. getNodeParamsAndLinks sends one to the "paramsandlinks" path.
 * Both build query parameters only from non-empty version ids. The JSON replies are turned into
 * typed objects through the GenericType constants.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.tools.dto.NodeParamsAndLinksDto;
import com.veldetia.eventlink.core.tools.services.NodeConfigService;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.List;
import java.util.logging.Logger;

public class NodeConfigResource implements NodeConfigService {
    private static final Logger logger = Logger.getLogger(NodeConfigResource.class.getName());

    /**
     * The anonymous subclass keeps the generic List<NodeParam> type at run time, so the JSON reply
     * can be read as a typed list.
     */
    private static final GenericType<List<NodeParam>> NODECONFIG_LIST_TYPE = new GenericType<List<NodeParam>>() {
    };

    private static final GenericType<NodeParamsAndLinksDto> NODE_PARAMS_LINKS_TYPE = new GenericType<NodeParamsAndLinksDto>() {};

    /**
     * Supplies the base URI, client filters and accept header for every request made here.
     */
    private ElResourceFactory nodeParamsResourceFactory = null;

    public NodeConfigResource(ElResourceFactory nodeParamsResourceFactory) {
        super();
        this.nodeParamsResourceFactory = nodeParamsResourceFactory;
    }

    @Override
    public List<NodeParam> getNodeParams(String cfgVersionId, String appVersionId, String libVersionId) throws Exception {
        // When all three ids are null or empty, no request is sent and null is returned.
        if ((cfgVersionId == null || cfgVersionId.length() == 0) && (appVersionId == null || appVersionId.length() == 0)
                && (libVersionId == null || libVersionId.length() == 0)) {
            return null;
        }

        // Only non-empty ids become query parameters; for example, cfgVersionId "5" with the other
        // two ids null yields params?cfgVersionId=5.
        MultivaluedMapImpl queryParams = new MultivaluedMapImpl();
        if (cfgVersionId != null && cfgVersionId.length() > 0) {
            queryParams.putSingle("cfgVersionId", cfgVersionId);
        }
        if (appVersionId != null && appVersionId.length() > 0) {
            queryParams.putSingle("appVersionId", appVersionId);
        }
        if (libVersionId != null && libVersionId.length() > 0) {
            queryParams.putSingle("libVersionId", libVersionId);
        }
        
        return nodeParamsResourceFactory.forGetJson("params", queryParams).get(NODECONFIG_LIST_TYPE);
    }

    /**
     * Unlike getNodeParams, this method always sends a request, even when every id is empty.
     */
    @Override
    public NodeParamsAndLinksDto getNodeParamsAndLinks(String cfgVersionId, String appVersionId, List<String> libVersionIds) throws Exception {
        MultivaluedMapImpl queryParams = new MultivaluedMapImpl();
        if (cfgVersionId != null && cfgVersionId.length() > 0) {
            queryParams.putSingle("cfgVersionId", cfgVersionId);
        }
        if (appVersionId != null && appVersionId.length() > 0) {
            queryParams.putSingle("appVersionId", appVersionId);
        } else {
            // A missing or empty appVersionId is sent as "0", so the parameter is always present.
            queryParams.putSingle("appVersionId", "0");
        }
        if (libVersionIds != null && libVersionIds.size() > 0) {
            for(String libVersionId: libVersionIds) {
                if (libVersionId != null && libVersionId.length() > 0) {
                    // add keeps the earlier values, so every non-empty id in the list is sent.
                    // For example, ["1","","3"] sends libVersionId=1 and libVersionId=3.
                    queryParams.add("libVersionId", libVersionId);
                }
            }
        }

        // Logs only the parameter values, not their names.
        logger.finest("getNodeParamsAndLinks - REST query parameters: [" + queryParams.values() + "]");
        
        return nodeParamsResourceFactory.forGetJson("paramsandlinks", queryParams).get(NODE_PARAMS_LINKS_TYPE);
    }
}
