/*
 * Builds a node's parameter list by loading library, application and then configuration parameters
 * into one DBStruct on a single pooled connection. It then collapses them by parameter name, so a
 * later load replaces an earlier entry. Configuration links are loaded alongside the
 * configuration, and the output links are listed by LinkName. toNodeParam is also used by
 * DbStreamVersionsService, so both services turn a parameter struct into a NodeParam the same way.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.ParamFlags;
import com.veldetia.eventlink.common.ParamValueType;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.tools.dblib.DBConfigurationLoader;
import com.veldetia.eventlink.core.tools.dblib.DBPackageLoader;
import com.veldetia.eventlink.core.tools.dto.NodeParamsAndLinksDto;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of configuration, application and library versions straight from the EventLink
 * database, as DBPackageLoader reads them, and a configuration's output links. A node gets the
 * parameters of its libraries, those of its application over them and those of its configuration
 * over both. An id that is null, empty or "0" names no package.
 */
public class DbNodeConfigService implements NodeConfigService {

    @Override
    public List<NodeParam> getNodeParams(String cfgVersionId, String appVersionId, String libVersionId) throws Exception {
        // A single library id becomes a list of one; a null or "0" id there is skipped by isId
        // like any other.
        return new ArrayList<NodeParam>(getNodeParamsAndLinks(cfgVersionId, appVersionId,
                Collections.singletonList(libVersionId)).getParams());
    }

    @Override
    public NodeParamsAndLinksDto getNodeParamsAndLinks(String cfgVersionId, String appVersionId, List<String> libVersionIds) throws Exception {
        DBStruct packages = new DBStruct();
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID)) {
            DBPackageLoader loader = new DBPackageLoader();
            if (libVersionIds != null) {
                for (String libVersionId : libVersionIds) {
                    if (isId(libVersionId)) {
                        // Integer.parseInt throws NumberFormatException for a non-numeric id,
                        // which reaches the caller. Libraries load first so that the application
                        // and configuration loads come after them.
                        loader.loadParams(conn, "lib", Integer.parseInt(libVersionId), packages);
                    }
                }
            }
            if (isId(appVersionId)) {
                loader.loadParams(conn, "app", Integer.parseInt(appVersionId), packages);
            }
            if (isId(cfgVersionId)) {
                loader.loadParams(conn, "cfg", Integer.parseInt(cfgVersionId), packages);
                new DBConfigurationLoader().loadConfigurationLinks(conn, Integer.parseInt(cfgVersionId), packages);
            }
        }
        // LinkedHashMap.put on an existing name keeps the first position but takes the new value.
        // For example, lib A, B then cfg A gives A (the cfg's), then B.
        Map<String, NodeParam> params = new LinkedHashMap<String, NodeParam>();
        for (DBStruct param : packages.getStructs("Params")) {
            params.put(param.getString("Parameter"), toNodeParam(param));
        }
        List<String> outputLinks = new ArrayList<String>();
        for (DBStruct link : packages.getStructs("Links")) {
            outputLinks.add(link.getString("LinkName"));
        }
        NodeParamsAndLinksDto paramsAndLinks = new NodeParamsAndLinksDto();
        paramsAndLinks.setParams(params.values());
        paramsAndLinks.setOutputLinks(outputLinks);
        return paramsAndLinks;
    }

    private static boolean isId(String versionId) {
        return versionId != null && !versionId.isEmpty() && !"0".equals(versionId);
    }

    /**
     * A parameter as DBPackageLoader.loadParams reads it (a password in plain text); the flags are
     * stored without their trailing blanks.
     */
    static NodeParam toNodeParam(DBStruct param) {
        // "%-16s" pads the flags to 16 characters with trailing blanks ("AB" gets 14 blanks) and
        // leaves a longer value unchanged. charAt(0) throws on an empty ValueType.
        NodeParam nodeParam = new NodeParam(param.getString("Parameter"), param.getString("Value"), param.getString("UserName"),
                new ParamFlags(String.format("%-16s", param.getString("ParameterFlags"))),
                ParamValueType.fromCharacter(param.getString("ValueType").charAt(0)), param.getString("ValueTypeAttrib"),
                param.getString("Description"));
        nodeParam.setValueCheckRegexp(param.getString("ValueCheckRegexp"));
        nodeParam.setDependentOnParam(param.getString("DependentOnParam"));
        nodeParam.setDependentValues(param.getString("DependentValues"));
        nodeParam.setUserComment(param.getString("UserComment"));
        // Set only when present, so the NodeParam otherwise keeps whatever it was constructed
        // with.
        if (param.getDate("ModificationTime") != null) {
            nodeParam.setModificationTime(param.getDate("ModificationTime"));
        }
        return nodeParam;
    }
}
