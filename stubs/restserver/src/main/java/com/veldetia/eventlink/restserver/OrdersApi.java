/*
 * Stand-in for the EventLink REST back end (the server of the web UI, which is not in this
 * repository): the orders of rest.RestOrders and rest.RestStreamOrders of the tools, given through
 * the tools' database services, so that an order writes the rows and passes the checks it does in
 * database mode.
 */
package com.veldetia.eventlink.restserver;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.tools.common.DbOrders;
import com.veldetia.eventlink.core.tools.dblib.DBExecLoader;
import com.veldetia.eventlink.core.tools.dblib.DBStatusLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBNode;
import com.veldetia.eventlink.core.tools.management.DbStreamOrders;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.DbStreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.ErrorCode;
import com.veldetia.eventlink.services.PagedDto;
import com.veldetia.eventlink.services.orders.OrderDto;
import com.veldetia.eventlink.services.orders.OrderPhaseDto;
import com.veldetia.eventlink.services.orders.OrderResponse;
import com.veldetia.eventlink.services.orders.OrderType;
import com.veldetia.eventlink.services.orders.StopMode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("orders")
@Produces(RestServer.JSON)
public class OrdersApi {

    /**
     * GET /orders (the tools ask for _sortFields=orderId, _sortDirections=ASC): all orders by id,
     * with their host order states. The API names the columns info1 and info2 of an order its
     * stream and node names.
     */
    @GET
    public PagedDto<OrderDto> getOrders() {
        List<OrderDto> orders = new DbOrders().getOrders();
        for (OrderDto order : orders) {
            order.setStreamName(order.getInfo1());
            order.setNodeName(order.getInfo2());
        }
        Collections.sort(orders, new Comparator<OrderDto>() {
            @Override
            public int compare(OrderDto order1, OrderDto order2) {
                return order1.getOrderId().getValue().compareTo(order2.getOrderId().getValue());
            }
        });
        return new PagedDto<OrderDto>(orders, 1, 0, orders.size());
    }

    /**
     * GET /orders/{id}/phases; a phase's target name is its info2. An unknown order has none.
     */
    @GET
    @Path("{orderId}/phases")
    public List<OrderPhaseDto> getOrderPhases(@PathParam("orderId") long orderId) {
        List<OrderPhaseDto> phases = new DbOrders().getOrderPhases(orderId);
        for (OrderPhaseDto phase : phases) {
            phase.setTargetName(phase.getInfo2());
        }
        return phases;
    }

    /**
     * POST /orders: an order as a flat map of texts, its OrderType under "type". The answer
     * carries the order's results in its parameters: orderAmount for RESTART_STREAMS,
     * enableSuccess for ENABLE_NODE.
     */
    @POST
    @Consumes(RestServer.JSON)
    public OrderResponse<Object> giveOrder(Map<String, String> order) throws Exception {
        OrderResponse<Object> response = new OrderResponse<Object>();
        String type = order.get("type");
        try {
            give(OrderType.valueOf(type), order, response);
        } catch (ToolException e) {
            throw nodeStateRefusal(e, order);
        }
        return response;
    }

    private static void give(OrderType type, Map<String, String> order, OrderResponse<Object> response)
            throws Exception {
        DbStreamOrders streamOrders = new DbStreamOrders();
        switch (type) {
            case ABORT_ORDER:
                if (!new DbOrders().abortOrder(Integer.parseInt(order.get("orderId")))) {
                    throw new ApiError(ErrorCode.ORDER_NOT_FOUND);
                }
                break;
            case DELETE_NODE_LOG:
                new DbOrders().deleteLogOrder(Integer.parseInt(order.get("numberOfDays")));
                break;
            case TAKE_OFFLINE:
                streamOrders.cleanOfflineStorage(Integer.parseInt(order.get("numberOfDays")));
                break;
            case START_STREAM:
                // Refused by the database service when another version runs: a reconfiguration
                // is needed.
                if (!streamOrders.startStream(streamNamed(order.get("streamName")),
                        Integer.parseInt(order.get("streamVersion")), Boolean.parseBoolean(order.get("startNodes")))) {
                    throw new ApiError(ErrorCode.STREAM_RECONFIGURATION_NEEDED);
                }
                break;
            case RECONFIGURE_STREAM:
                // Refused by the database service when the stream has failed and force is not set.
                StreamId streamId = streamNamed(order.get("streamName"));
                if (!streamOrders.reconfigStream(streamId, Integer.parseInt(order.get("streamVersion")),
                        Boolean.parseBoolean(order.get("force")), Boolean.parseBoolean(order.get("flush")))) {
                    throw new ApiError(ErrorCode.STREAM_INVALID_STATE).with("streamName", order.get("streamName"))
                            .with("streamState", new DBStatusLoader().getStreamStatus(streamId));
                }
                break;
            case STOP_STREAM:
                streamOrders.stopStream(streamNamed(order.get("streamName")), order.get("stopMode"),
                        !Boolean.parseBoolean(order.get("stopCollectors")));
                break;
            case RESTART_STREAM:
                streamOrders.restartStream(new StreamId(Long.parseLong(order.get("streamId"))), order.get("stopType"));
                break;
            case RESTART_STREAMS:
                response.addParameter("orderAmount", streamOrders.restartStreams(order.get("stopType")));
                break;
            case ENABLE_NODE:
                int node = Integer.parseInt(order.get("nodeId"));
                response.addParameter("enableSuccess", streamOrders.enableNode(streamOfNode(node), node, false,
                        Boolean.parseBoolean(order.get("discardNext"))));
                break;
            case DISABLE_NODE:
                node = Integer.parseInt(order.get("nodeId"));
                streamOrders.disableNode(streamOfNode(node), node, order.get("stopType"));
                break;
            case RESTART_NODE:
                node = Integer.parseInt(order.get("nodeId"));
                streamOrders.restartNode(streamOfNode(node), node, order.get("stopType"));
                break;
            case KILL_NODE:
                node = Integer.parseInt(order.get("nodeId"));
                streamOrders.killNode(streamOfNode(node), node);
                break;
            case COPY_NODE_DATA:
                node = Integer.parseInt(order.get("nodeId"));
                streamOrders.copyNodeData(streamOfNode(node), node, order.get("linkName"),
                        Integer.parseInt(order.get("fileCount")), order.get("dirPath"));
                break;
            case SETTINGS:
                streamOrders.changeNodeSetting(new StreamId(Long.parseLong(order.get("streamId"))),
                        Integer.parseInt(order.get("nodeId")), order.get("settingName"), order.get("settingValue"));
                break;
            default:
                throw new ApiError(ErrorCode.INVALID_DATA).with("message", "Orders of type " + type + " are not served.");
        }
    }

    /**
     * A node order that the node's state refuses is answered with the code from which the tools
     * give the message of database mode; any other refusal stays as it is.
     */
    private static RuntimeException nodeStateRefusal(ToolException e, Map<String, String> order) {
        String key = e.getMsg().key;
        if (key.equals("SYSTEMTOOLS54006") || key.equals("SYSTEMTOOLS54009") || key.equals("SYSTEMTOOLS54010")) {
            return new ApiError(ErrorCode.INVALID_NODE_STATUS).with("nodeId", Integer.valueOf(order.get("nodeId")))
                    .with("orderType", order.get("type"));
        }
        if (key.equals("SYSTEMTOOLS54020")) {
            return new ApiError(ErrorCode.INCORRECT_STOP_TYPE).with("nodeId", Integer.valueOf(order.get("nodeId")))
                    .with("expected", StopMode.ABORT.name()).with("supplied", order.get("stopType"));
        }
        return e;
    }

    private static StreamId streamNamed(String name) {
        StreamId streamId = new DbStreamService().getStream(name);
        if (streamId == null) {
            throw new ApiError(ErrorCode.STREAM_NAME_NOT_FOUND).with("streamName", name);
        }
        return streamId;
    }

    /**
     * The stream in which the node is active: the node orders of the API name only the node.
     */
    private static StreamId streamOfNode(int nodeId) throws DBException {
        for (DBNode node : new DBExecLoader().loadExecNodes()) {
            if (node.nodeID == nodeId) {
                return streamNamed(node.streamName);
            }
        }
        throw new ApiError(ErrorCode.NODE_NOT_FOUND).with("nodeId", nodeId);
    }
}
