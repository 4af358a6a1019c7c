/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the detail of a stream version, which the tools' node browsers read.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.common.StreamParam;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.tools.dblib.DBNodeLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStatusLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamConfigLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.NodeVersionId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.ErrorCode;
import com.veldetia.eventlink.services.streams.LinkedNode;
import com.veldetia.eventlink.services.streams.NodeGroupDto;
import com.veldetia.eventlink.services.streams.NodeState;
import com.veldetia.eventlink.services.streams.StreamDetails;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("streamversions")
@Produces(RestServer.JSON)
public class StreamVersionsApi {

    /**
     * GET /streamversions/{id}: the stream version with its nodes (id, version id, name,
     * description, host, type) and each node's state, from the loaders of the stream export and of
     * monitorstream in database mode.
     */
    @GET
    @Path("{streamVersionId}")
    public StreamDetails getStreamDetails(@PathParam("streamVersionId") int streamVersionId) throws DBException {
        DBStream stream = new DBStreamLoader().getStream(streamVersionId);
        if (stream == null) {
            throw new ApiError(ErrorCode.STREAM_VERSION_ID_NOT_FOUND).with("streamVersionId", streamVersionId);
        }
        DBStruct config = new DBStreamConfigLoader().loadStreamConfig(stream.name, stream.version);
        DBNodeLoader nodeLoader = new DBNodeLoader();
        DBStatusLoader statusLoader = new DBStatusLoader();
        List<LinkedNode> nodes = new ArrayList<LinkedNode>();
        for (DBStruct nodeConfig : config.getStructs("Nodes")) {
            LinkedNode node = new LinkedNode();
            String name = nodeConfig.getString("Name");
            int nodeId = nodeLoader.getNodeID(streamVersionId, name);
            node.setName(name);
            node.setNodeId(new NodeId((long) nodeId));
            node.setNodeVersionId(new NodeVersionId((long) nodeLoader.getNodeVersionID(streamVersionId, name)));
            node.setDescription(nodeConfig.getString("Description"));
            node.setHost(nodeConfig.getString("Host"));
            String types = nodeConfig.getString("NodeType");
            node.setNodeType(types == null ? NodeTypes.NONE : new NodeTypes(types));
            node.setStatus(nodeState(statusLoader.getNodeStatus(nodeId)));
            nodes.add(node);
        }
        return new StreamDetails(new StreamVersionId((long) streamVersionId), nodes, new ArrayList<StreamParam>(),
                stream.name, config.getString("DefaultHost"), stream.description, stream.streamID,
                new ArrayList<NodeGroupDto>());
    }

    /**
     * The state of the node's active row in el_node_log. A node without one does not run; a state
     * the API has no name for (WAITING) is UNKNOWN.
     */
    private static NodeState nodeState(String status) {
        if (status.isEmpty()) {
            return NodeState.STOPPED;
        }
        for (NodeState state : NodeState.values()) {
            if (state.name().equals(status)) {
                return state;
            }
        }
        return NodeState.UNKNOWN;
    }
}
