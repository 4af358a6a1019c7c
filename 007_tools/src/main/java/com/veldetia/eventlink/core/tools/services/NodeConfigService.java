package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.tools.dto.NodeParamsAndLinksDto;

import java.util.List;

/**
 * Reads the parameters, and the output links, a node gets from its configuration, application and
 * library versions.
 */
public interface NodeConfigService {

    public List<NodeParam> getNodeParams(String cfgVersionId, String appVersionId, String libVersionId) throws Exception;

    /**
     * Takes several library versions where getNodeParams takes one, and returns the output links
     * together with the parameters.
     */
    public NodeParamsAndLinksDto getNodeParamsAndLinks(String cfgVersionId, String appVersionId, List<String> libVersionIds) throws Exception;
}
