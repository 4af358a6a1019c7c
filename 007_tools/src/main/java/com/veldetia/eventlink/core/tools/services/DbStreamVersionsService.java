/*
 * Reads and writes stream versions through one pooled connection per call. getStreamVersions
 * filters every loaded stream row by StreamID. getStreamDetail loads the DBStream and its
 * configuration struct, then converts each node struct through toLinkedNode, which resolves node
 * and package ids to names and versions. checkInWorkstream loads the base version's configuration
 * and overwrites its description, host, parameters and matching nodes through applyNode, while
 * packageKey records every missing package. Only when no error arose is the result installed
 * through StreamConfigPackage; the new version's id is then found as the greatest listed.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.DBNodeLoader;
import com.veldetia.eventlink.core.tools.dblib.DBPackageLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamConfigLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.core.tools.dto.LinkDto;
import com.veldetia.eventlink.core.tools.dto.LinkedNodeDto;
import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.dto.StreamParamDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamResponseDto;
import com.veldetia.eventlink.core.tools.dto.WorkstreamErrorDto;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.packages.StreamConfigPackage;
import com.veldetia.eventlink.id.AppVersionId;
import com.veldetia.eventlink.id.CfgVersionId;
import com.veldetia.eventlink.id.LibraryVersionId;
import com.veldetia.eventlink.id.LongId;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.NodeVersionId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.ErrorCode;
import com.veldetia.eventlink.services.streams.NodeLink;
import com.veldetia.eventlink.services.streams.StreamValidationError;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stream versions straight from the EventLink database: the versions of a stream as
 * DBStreamLoader lists them, the detail of one as DBStreamConfigLoader loads it with the ids of its
 * nodes and packages, and the check-in of a work stream as a new version of its stream, installed
 * as an imported stream configuration is.
 */
public class DbStreamVersionsService implements StreamVersionsService {

    @Override
    public List<StreamVersionDto> getStreamVersions(StreamId streamId) {
        List<StreamVersionDto> versions = new ArrayList<StreamVersionDto>();
        try {
            // Loads every stream version and filters in memory; the int StreamID is widened to
            // compare with the long id.
            for (DBStruct version : new DBStreamLoader().loadStreams()) {
                if (version.getInt("StreamID") == streamId.getValue().longValue()) {
                    // The flag is always false and the list always empty, as in
                    // DbStreamService.getStreamVersion.
                    versions.add(new StreamVersionDto(streamId, new StreamVersionId((long) version.getInt("StreamVersionID")),
                            version.getString("Name"), version.getString("Description"), version.getInt("StreamVersion"), false,
                            new ArrayList<String>()));
                }
            }
        } catch (DBException e) {
            throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57001"));
        }
        return versions;
    }

    /**
     * An unknown id throws, as it does over REST.
     */
    @Override
    public StreamDetailDto getStreamDetail(StreamVersionId streamVersionId) {
        StreamDetailDto detail = new StreamDetailDto();
        // The connection is opened first but used only by toLinkedNode; the loaders for the stream
        // and its configuration are called without it.
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID)) {
            DBStream stream = getStream(streamVersionId);
            if (stream == null) {
                throw new ToolException(new ELMessage("SYSTEMTOOLS72027", streamVersionId.getValue()));
            }
            // The configuration is found by the stream's name and version, not by the version id.
            DBStruct config = new DBStreamConfigLoader().loadStreamConfig(stream.name, stream.version);
            detail.setStreamVersionId(streamVersionId);
            detail.setStreamId(stream.streamID);
            detail.setStreamName(stream.name);
            detail.setStreamVersion(stream.version);
            detail.setDescription(stream.description);
            detail.setDefaultHost(config.getString("DefaultHost"));
            List<StreamParamDto> streamParams = new ArrayList<StreamParamDto>();
            for (DBStruct param : config.getStructs("Params")) {
                StreamParamDto streamParam = new StreamParamDto();
                streamParam.setName(param.getString("Parameter"));
                streamParam.setValue(param.getString("Value"));
                streamParam.setDescription(param.getString("Description"));
                streamParams.add(streamParam);
            }
            detail.setStreamParams(streamParams);
            List<LinkedNodeDto> nodes = new ArrayList<LinkedNodeDto>();
            for (DBStruct node : config.getStructs("Nodes")) {
                // Node conversion runs once per node struct, in the order the configuration holds
                // them.
                nodes.add(toLinkedNode(conn, stream, node));
            }
            detail.setNodes(nodes);
        } catch (DBException e) {
            throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57001"));
        } catch (SQLException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        }
        return detail;
    }

    /**
     * The new version has the nodes, groups, settings and input links of the version the work
     * stream is based on; each node takes from the work stream's node of the same name its host,
     * configuration, application, libraries and parameters, and the output links it
     * adds (a disabled one as removed). A package version that is not installed fails the
     * validation, and nothing is written.
     */
    @Override
    public WorkStreamResponseDto checkInWorkstream(WorkStreamDto workStream) {
        WorkStreamResponseDto response = new WorkStreamResponseDto();
        List<WorkstreamErrorDto> errors = new ArrayList<WorkstreamErrorDto>();
        DBStruct config;
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID)) {
            // A null basedOn version and an unknown one both answer BASE_STREAM_NOT_FOUND, echoing
            // the work stream's id, which may be null.
            DBStream base = workStream.getBasedOnVersion() == null ? null : getStream(workStream.getBasedOnVersion());
            if (base == null) {
                response.setCode(ErrorCode.BASE_STREAM_NOT_FOUND.name());
                response.setStreamId(workStream.getStreamId() == null ? null : workStream.getStreamId().getValue());
                return response;
            }
            // The answer's stream id comes from the base version, so the new version belongs to
            // the base's stream whatever id the work stream carries.
            response.setStreamId(base.streamID.getValue());
            config = new DBStreamConfigLoader().loadStreamConfig(base.name, base.version);
            // Description and default host are overwritten even with null. Parameters are replaced
            // only when a list is given; a null list keeps the base's.
            config.setString("Description", workStream.getDescription());
            config.setString("DefaultHost", workStream.getDefaultHost());
            if (workStream.getStreamParams() != null) {
                List<DBStruct> params = new ArrayList<DBStruct>();
                for (StreamParamDto streamParam : workStream.getStreamParams()) {
                    DBStruct param = new DBStruct();
                    param.setString("Parameter", streamParam.getName());
                    param.setString("Value", streamParam.getValue());
                    param.setString("Description", streamParam.getDescription());
                    params.add(param);
                }
                config.setStructs("Params", params);
            }
            // Nodes are matched by name. Work nodes with no base node of that name are ignored,
            // and base nodes absent from the work stream keep their base values.
            for (DBStruct node : config.getStructs("Nodes")) {
                for (LinkedNodeDto workNode : workStream.getNodes()) {
                    if (workNode.getName().equals(node.getString("Name"))) {
                        applyNode(conn, workNode, node, errors);
                    }
                }
            }
        } catch (DBException e) {
            throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS57001"));
        } catch (SQLException e) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS58002", e.toString()));
        }
        // Errors from every node are collected before this check, so one answer reports all
        // missing packages and nothing is installed.
        if (!errors.isEmpty()) {
            response.setCode(ErrorCode.STREAM_VALIDATION_FAILED.name());
            response.setErrors(errors);
            return response;
        }
        // The edited configuration becomes the package's content and is installed without replace,
        // as a new version.
        StreamConfigPackage pkg = new StreamConfigPackage();
        try {
            pkg.setValues(config, null);
            pkg.analyseTransportNodes();
            pkg.importPackage(false);
        } finally {
            pkg.close();
        }
        // the installed version is the newest of its stream
        for (StreamVersionDto version : getStreamVersions(new StreamId(response.getStreamId()))) {
            // The newest version is taken as the one with the greatest id: listed ids 40, 52 and
            // 47 give 52.
            if (response.getStreamVersionId() == null || version.getStreamVersionId().getValue() > response.getStreamVersionId()) {
                response.setStreamVersionId(version.getStreamVersionId().getValue());
            }
        }
        return response;
    }

    private static DBStream getStream(StreamVersionId streamVersionId) throws DBException {
        // The long id is narrowed to int for the loader.
        return new DBStreamLoader().getStream(streamVersionId.getValue().intValue());
    }

    private static LinkedNodeDto toLinkedNode(Connection conn, DBStream stream, DBStruct node) throws DBException {
        String name = node.getString("Name");
        DBNodeLoader nodeLoader = new DBNodeLoader();
        DBPackageLoader packageLoader = new DBPackageLoader();
        // Gives this node's NodeVersionID, CfgVersionID and AppVersionID in the given stream
        // version.
        DBStruct ids = nodeLoader.getVersionIDs(conn, stream.name, stream.version, name);
        LinkedNodeDto linkedNode = new LinkedNodeDto();
        linkedNode.setName(name);
        // The node id is looked up separately, by stream version id and node name.
        linkedNode.setNodeId(new NodeId((long) nodeLoader.getNodeID(stream.streamVersionID, name)));
        linkedNode.setNodeVersionId(new NodeVersionId((long) ids.getInt("NodeVersionID")));
        linkedNode.setHost(node.getString("Host"));
        linkedNode.setSourceId(node.getString("SourceID"));
        linkedNode.setDestinationId(node.getString("DestinationID"));
        linkedNode.setNodeType(new NodeTypes(node.getString("NodeType")));
        // Scalability is optional; without it, both scalability fields stay unset.
        DBStruct scalability = node.getStruct("Scalability");
        if (scalability != null) {
            linkedNode.setScalability(scalability.getString("Scalability"));
            linkedNode.setScalabilityHashFields(scalability.getString("ScalabilityHashFields"));
        }
        // An id of 0 means no configuration, so no key is loaded; the application check below
        // follows the same rule.
        if (ids.getInt("CfgVersionID") != 0) {
            DBStruct cfg = packageLoader.loadPackageKey(conn, "cfg", ids.getInt("CfgVersionID"));
            linkedNode.setConfigVersionId(new CfgVersionId((long) ids.getInt("CfgVersionID")));
            linkedNode.setCfgName(cfg.getString("Name"));
            linkedNode.setCfgVersion(version(cfg));
        }
        if (ids.getInt("AppVersionID") != 0) {
            DBStruct app = packageLoader.loadPackageKey(conn, "app", ids.getInt("AppVersionID"));
            linkedNode.setAppVersionId(new AppVersionId((long) ids.getInt("AppVersionID")));
            linkedNode.setAppName(app.getString("Name"));
            linkedNode.setAppVersion(version(app));
        }
        List<LibraryVersionId> libraryVersions = new ArrayList<LibraryVersionId>();
        List<LinkedNodeDto.Lib> libraries = new ArrayList<LinkedNodeDto.Lib>();
        // Loads one package key per library id, keeping ids and names in the same order.
        for (Integer libVersionId : nodeLoader.getLibraryIDs(conn, ids.getInt("NodeVersionID"))) {
            DBStruct lib = packageLoader.loadPackageKey(conn, "lib", libVersionId);
            libraryVersions.add(new LibraryVersionId((long) libVersionId));
            libraries.add(new LinkedNodeDto.Lib(lib.getString("Name"), version(lib)));
        }
        linkedNode.setLibraryVersions(libraryVersions);
        linkedNode.setLibraries(libraries);
        List<NodeParam> params = new ArrayList<NodeParam>();
        for (DBStruct param : node.getStructs("Params")) {
            params.add(DbNodeConfigService.toNodeParam(param));
        }
        linkedNode.setParams(params);
        List<LinkDto> outputLinks = new ArrayList<LinkDto>();
        for (DBStruct link : node.getStructs("Links")) {
            // Only output links ("O") are returned; a RemoveLink of "1" marks one as disabled.
            if ("O".equals(link.getString("Direction"))) {
                LinkDto outputLink = new LinkDto(link.getString("LinkName"), null,
                        NodeLink.LinkType.fromXmlValue(link.getString("Type")), link.getInt("LinkCopyNumber"));
                outputLink.setDisabled("1".equals(link.getString("RemoveLink")));
                outputLinks.add(outputLink);
            }
        }
        linkedNode.setOutputLinks(outputLinks);
        return linkedNode;
    }

    /**
     * The node's packages by their ids; one that is not installed is a validation error.
     */
    private static void applyNode(Connection conn, LinkedNodeDto workNode, DBStruct node, List<WorkstreamErrorDto> errors) {
        // The host is overwritten even with null. Cfg and App become lists of zero or one key, so
        // a null id clears the package.
        node.setString("Host", workNode.getHost());
        node.setStructs("Cfg", packageKey(conn, "cfg", workNode.getConfigVersionId(), StreamValidationError.CFG_IS_MISSING, workNode, errors));
        node.setStructs("App", packageKey(conn, "app", workNode.getAppVersionId(), StreamValidationError.APP_IS_MISSING, workNode, errors));
        List<DBStruct> libs = new ArrayList<DBStruct>();
        // A null library list leaves Libs empty, whereas null parameters or output links leave the
        // base's values in place.
        if (workNode.getLibraryVersions() != null) {
            for (LibraryVersionId libVersionId : workNode.getLibraryVersions()) {
                libs.addAll(packageKey(conn, "lib", libVersionId, StreamValidationError.LIB_IS_MISSING, workNode, errors));
            }
        }
        node.setStructs("Libs", libs);
        if (workNode.getParams() != null) {
            // The new parameter structs carry no UserName or ModificationTime; flags are written
            // in canonical form, not in the padded form toNodeParam builds.
            List<DBStruct> params = new ArrayList<DBStruct>();
            for (NodeParam nodeParam : workNode.getParams()) {
                DBStruct param = new DBStruct();
                param.setString("Parameter", nodeParam.getName());
                param.setString("Value", nodeParam.getValue());
                param.setString("Description", nodeParam.getDescription());
                param.setString("ValueType", String.valueOf(nodeParam.getValueType().toChar()));
                param.setString("ValueTypeAttrib", nodeParam.getValueTypeAttribute());
                param.setString("ValueCheckRegexp", nodeParam.getValueCheckRegexp());
                param.setString("DependentOnParam", nodeParam.getDependentOnParam());
                param.setString("DependentValues", nodeParam.getDependentValues());
                param.setString("ParameterFlags", nodeParam.getParameterFlags().toCanonicalString());
                param.setString("UserComment", nodeParam.getUserComment());
                params.add(param);
            }
            node.setStructs("Params", params);
        }
        // Output links already on the node are neither removed nor changed, even if disabled in
        // the work stream; only names not yet present are added.
        if (workNode.getOutputLinks() != null) {
            List<String> outputLinks = new ArrayList<String>();
            for (DBStruct link : node.getStructs("Links")) {
                if ("O".equals(link.getString("Direction"))) {
                    outputLinks.add(link.getString("LinkName"));
                }
            }
            for (LinkDto outputLink : workNode.getOutputLinks()) {
                if (!outputLinks.contains(outputLink.getName())) {
                    DBStruct link = new DBStruct();
                    link.setString("LinkName", outputLink.getName());
                    link.setString("WritingNodeName", workNode.getName());
                    link.setInt("LinkCopyNumber", outputLink.getCopyLinkNumber());
                    link.setString("Direction", "O");
                    link.setString("RemoveLink", outputLink.isDisabled() ? "1" : "0");
                    // A link without a type is stored with a null Type.
                    link.setString("Type", outputLink.getLinkType() == null ? null : outputLink.getLinkType().toXmlValue());
                    node.addStruct("Links", link);
                }
            }
        }
    }

    /**
     * The name and version of a package version as a list of one, or none for a null id or one
     * that is not installed.
     */
    private static List<DBStruct> packageKey(Connection conn, String table, LongId versionId,
            StreamValidationError missing, LinkedNodeDto workNode, List<WorkstreamErrorDto> errors) {
        List<DBStruct> key = new ArrayList<DBStruct>();
        if (versionId != null) {
            try {
                // Any DBException counts as not installed. The key stays empty and processing
                // continues: a node with a missing app and one missing lib gets an APP_IS_MISSING
                // error and a LIB_IS_MISSING error.
                key.add(new DBPackageLoader().loadPackageKey(conn, table, versionId.getValue().intValue()));
            } catch (DBException e) {
                WorkstreamErrorDto error = new WorkstreamErrorDto();
                error.setErrorCode(missing.name());
                error.setNodeName(workNode.getName());
                errors.add(error);
            }
        }
        return key;
    }

    /**
     * "major.minor.defect", with " patch" when there is one, as the package browsers give it.
     */
    private static String version(DBStruct key) {
        // For example, VersionMajor 2, VersionMinor 1 and VersionDefect 0 with no patch give
        // "2.1.0"; with patch "b" they give "2.1.0 b".
        return key.getInt("VersionMajor") + "." + key.getInt("VersionMinor") + "." + key.getInt("VersionDefect")
                + (key.getString("VersionPatch") == null ? "" : " " + key.getString("VersionPatch"));
    }
}
