/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the detail of a stream version, which the tools' node browsers and mass modify
 * read, and the check-in of a mass modified work stream.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.common.Scalability;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.tools.dblib.DBStatusLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamConfigLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBStream;
import com.veldetia.eventlink.core.tools.dto.LinkedNodeDto;
import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamResponseDto;
import com.veldetia.eventlink.core.tools.services.DbStreamVersionsService;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.ErrorCode;
import com.veldetia.eventlink.services.streams.NodeState;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.codehaus.jackson.map.ObjectMapper;

@Path("streamversions")
@Produces(RestServer.JSON)
public class StreamVersionsApi {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * GET /streamversions/{id}: the stream version with its nodes and parameters as the database
     * service of mass modify gives them, each node with its description and the state of its
     * active row in el_node_log, which the node browsers read (the API names a scalability by its
     * name).
     */
    @GET
    @Path("{streamVersionId}")
    @SuppressWarnings("unchecked")
    public Map<String, Object> getStreamDetails(@PathParam("streamVersionId") int streamVersionId) throws DBException {
        DBStream stream = new DBStreamLoader().getStream(streamVersionId);
        if (stream == null) {
            throw new ApiError(ErrorCode.STREAM_VERSION_ID_NOT_FOUND).with("streamVersionId", streamVersionId);
        }
        StreamDetailDto detail = new DbStreamVersionsService().getStreamDetail(new StreamVersionId((long) streamVersionId));
        Map<String, Object> answer = JSON.convertValue(detail, Map.class);
        List<DBStruct> nodeConfigs = new DBStreamConfigLoader().loadStreamConfig(stream.name, stream.version).getStructs("Nodes");
        DBStatusLoader statusLoader = new DBStatusLoader();
        for (int i = 0; i < nodeConfigs.size(); i++) {
            LinkedNodeDto node = detail.getNodes().get(i);
            Map<String, Object> nodeAnswer = ((List<Map<String, Object>>) answer.get("nodes")).get(i);
            nodeAnswer.put("description", nodeConfigs.get(i).getString("Description"));
            nodeAnswer.put("status", nodeState(statusLoader.getNodeStatus(node.getNodeId().getValue().intValue())));
            nodeAnswer.put("scalability", node.getScalability() == null ? null : Scalability.fromDbChar(node.getScalability().charAt(0)));
        }
        return answer;
    }

    /**
     * POST /streamversions: checks the work stream in as a new version of the stream.
     */
    @POST
    @Consumes(RestServer.JSON)
    public WorkStreamResponseDto checkInWorkstream(WorkStreamDto workStream) {
        return new DbStreamVersionsService().checkInWorkstream(workStream);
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
