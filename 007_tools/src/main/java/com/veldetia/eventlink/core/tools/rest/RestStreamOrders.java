/*
 * Sends stream and node control orders as JSON posts to the root of the configured resource and,
 * for some orders, reads a typed reply. Each public method builds a fresh string-to-string map
 * whose "type" entry names the OrderType and whose other entries carry the order's arguments as
 * text, then posts it through resourceFactory. The StreamId-based start, stop and reconfigure
 * methods first ask streamService for the stream, because those orders identify the stream by
 * name, then delegate to the name-based overloads at the end of the class.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.dblib.ReconfigurationNeededException;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.services.orders.OrderResponse;
import com.veldetia.eventlink.services.orders.OrderType;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.sun.jersey.api.client.GenericType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestStreamOrders implements StreamOrders {

    private ElResourceFactory resourceFactory;
    private StreamService streamService;
    
    /**
     * Anonymous GenericType subclasses keep the full parameterized reply type at run time, so
     * Jersey can decode the parameters map with Integer, Boolean or integer-list values; they hold
     * no state and are shared by every call.
     */
    private static final GenericType<OrderResponse<Integer>> INTEGER_PARAM_RESPONSE = new GenericType<OrderResponse<Integer>>() {};
    private static final GenericType<OrderResponse<Boolean>> BOOLEAN_PARAM_RESPONSE = new GenericType<OrderResponse<Boolean>>() {};
    private static final GenericType<OrderResponse<ArrayList<Integer>>> INT_LIST_PARAM_RESPONSE = new GenericType<OrderResponse<ArrayList<Integer>>>() {};
        

    public RestStreamOrders(final ElResourceFactory resourceFactory, StreamService streamService) {
        this.resourceFactory = resourceFactory;
        this.streamService = streamService;
    }

    public void killNode(StreamId streamID, int nodeID) throws ToolException {
        try {
            final Map<String, String> killOrder = new HashMap<>();
            killOrder.put("type", OrderType.KILL_NODE.name());
            killOrder.put("nodeId", Integer.toString(nodeID));
            resourceFactory.forPostJson("").post(killOrder);
        } catch (Throwable ex) {
            // Any failure while building or posting the order, runtime errors included, surfaces
            // as a ToolException with message SYSTEMTOOLS54003; the caught exception is not passed
            // on, so callers see only that message key.
            throw new ToolException(new ELMessage("SYSTEMTOOLS54003"));
        }
    }

    public List<String> deleteStreamOrder() {
        final Map<String, String> deleteOrder = new HashMap<>();
        deleteOrder.put("type", OrderType.DELETE_STREAM.name());
        
        // The reply's parameters map each stream name to a list of version numbers.
        OrderResponse<ArrayList<Integer>> response = resourceFactory.forPostJson("").post(INT_LIST_PARAM_RESPONSE, deleteOrder);
        List<String> streamLines = new ArrayList<>();
        Map<String, ArrayList<Integer>> parameters = response.getParameters();
        // One output line is made per name and version pair: parameters {"s1": [1, 2]} give two
        // lines, one for s1 with version 1 and one for s1 with version 2, and an empty map gives
        // an empty list; names come in the map's key iteration order.
        for (String name : parameters.keySet()) {
            for (Integer version : parameters.get(name)) {
                String[] streamArgs = new String[]{name, version.toString()} ;
                String streamLine = StringUtil.printf("%->35s %->15s", streamArgs);
                streamLines.add(streamLine);
            }
        }
        return streamLines;
    }

    public void restartStream(StreamId streamId, String stopType) {
        try {
            final Map<String, String> restartOrder = new HashMap<>();
            restartOrder.put("type", OrderType.RESTART_STREAM.name());
            restartOrder.put("stopType", stopType);
            restartOrder.put("streamId", Long.toString(streamId.getValue()));
            resourceFactory.forPostJson("").post(restartOrder);
        } catch (ToolException ex) {
            // A ToolException is rethrown as it is, so it keeps its own message instead of being
            // replaced by the generic SYSTEMTOOLS54003 one in the next catch.
            throw ex;
        } catch (Throwable ex) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS54003"));
        }
    }

    public int restartStreams(String stopType) throws ToolException {
        try {
            final Map<String, String> restartOrder = new HashMap<>();
            restartOrder.put("type", OrderType.RESTART_STREAMS.name());
            restartOrder.put("stopType", stopType);
            // The count comes from the reply's "orderAmount" parameter; if that key is absent,
            // unboxing the null Integer throws a NullPointerException inside the try, which the
            // catch below turns into a ToolException.
            return  resourceFactory.forPostJson("").post(INTEGER_PARAM_RESPONSE, restartOrder).getParameters().get("orderAmount");
        } catch (ToolException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new ToolException(new ELMessage("SYSTEMTOOLS54003"));
        }
    }

    public void restartNode(StreamId streamID, int nodeID, String stopType) throws ToolException {
        final Map<String, String> restartOrder = new HashMap<>();
        restartOrder.put("type", OrderType.RESTART_NODE.name());
        restartOrder.put("nodeId", Integer.toString(nodeID));
        restartOrder.put("stopType", stopType);
        // Unlike restartStream and restartStreams, there is no catch here, so any exception from
        // the post reaches the caller unwrapped.
        resourceFactory.forPostJson("").post(restartOrder);
    }

    public void disableNode(StreamId streamID, int nodeID, String stopType) {
        final Map<String, String> disableOrder = new HashMap<>();
        disableOrder.put("type", OrderType.DISABLE_NODE.name());
        disableOrder.put("nodeId", Integer.toString(nodeID));
        disableOrder.put("stopType", stopType);
        resourceFactory.forPostJson("").post(disableOrder);
    }

    public boolean enableNode(StreamId streamID, int nodeID, boolean startStream, boolean discardNext) throws Exception {
        final Map<String, String> enableOrder = new HashMap<String, String>();
        enableOrder.put("type", OrderType.ENABLE_NODE.name());
        enableOrder.put("nodeId", Integer.toString(nodeID));
        enableOrder.put("discardNext", Boolean.toString(discardNext));
        // Reads the "enableSuccess" flag from the reply; a reply without that key fails on
        // unboxing with a NullPointerException, which nothing in this method catches.
        return resourceFactory.forPostJson("").post(BOOLEAN_PARAM_RESPONSE, enableOrder).getParameters().get("enableSuccess");
    }

    public void changeNodeSetting(StreamId streamID, int nodeID, String name, String value) {
        final Map<String, String> changeOrder = new HashMap<>();
        changeOrder.put("type", OrderType.SETTINGS.name());
        changeOrder.put("nodeId", Integer.toString(nodeID));
        changeOrder.put("streamId", streamID.getValue().toString());
        changeOrder.put("settingName", name);
        changeOrder.put("settingValue", value);
        resourceFactory.forPostJson("").post(changeOrder);
    }

    public void copyNodeData(StreamId streamID, int nodeID, String linkName, int files, String absolutePath) {
        final Map<String, String> copyOrder = new HashMap<>();
        copyOrder.put("type", OrderType.COPY_NODE_DATA.name());
        copyOrder.put("nodeId", Integer.toString(nodeID));
        copyOrder.put("linkName", linkName);
        copyOrder.put("fileCount", Integer.toString(files));
        copyOrder.put("dirPath", absolutePath);
        resourceFactory.forPostJson("").post(copyOrder);
    }

    public boolean startStream(StreamId streamID, int streamVersion, boolean startNodes) {
        // The lookup has to come first because the START_STREAM order carries the stream's name,
        // not its id; the int version widens to the long parameter of the name-based overload.
        StreamDto stream = streamService.getStream(streamID);
        try {
            startStream(stream.getName(), streamVersion, startNodes);
        } catch (ReconfigurationNeededException ex) {
            // Only ReconfigurationNeededException is mapped to false; any other exception from the
            // lookup or the post propagates to the caller.
            return false;
        }
        return true;
    }

    public boolean reconfigStream(StreamId streamID, int streamVersion, boolean force, boolean flush) {
        StreamDto stream = streamService.getStream(streamID);
        try {
            reconfigStream(stream.getName(), streamVersion, force, flush);
        } catch (InvalidStreamStateException ex) {
            // Only InvalidStreamStateException yields false here; other exceptions from the lookup
            // or the post propagate.
            return false;
        }
        return true;
    }

    public void stopStream(StreamId streamID, String stopType, boolean nocoll) {
        StreamDto stream = streamService.getStream(streamID);
        // The flag is inverted on the way out: nocoll true sends stopCollectors "false", and
        // nocoll false sends "true".
        stopStream(stream.getName(), stopType, !nocoll);
    }

    /**
     * Package-private name-based form used by stopStream above; mode is sent under the key
     * stopMode.
     */
    void stopStream(String name, String mode, boolean stopCollectors) {
        final Map<String, String> jsonParameters = new HashMap<>();
        jsonParameters.put("type", OrderType.STOP_STREAM.name());
        jsonParameters.put("streamName", name);
        jsonParameters.put("stopMode", mode);
        jsonParameters.put("stopCollectors", String.valueOf(stopCollectors));
        resourceFactory.forPostJson("").post(jsonParameters);
    }

    void startStream(String name, long version, boolean startNodes) {
        final Map<String, String> jsonParameters = new HashMap<>();
        jsonParameters.put("type", OrderType.START_STREAM.name());
        jsonParameters.put("streamName", name);
        jsonParameters.put("streamVersion", Long.toString(version));
        jsonParameters.put("startNodes", Boolean.toString(startNodes));
        resourceFactory.forPostJson("").post(jsonParameters);
    }

    /**
     * Both flags go out as "true" or "false" text through String.valueOf.
     */
    private void reconfigStream(String name, long version, boolean force, boolean flush) {
        final Map<String, String> jsonParameters = new HashMap<>();
        jsonParameters.put("type", OrderType.RECONFIGURE_STREAM.name());
        jsonParameters.put("streamName", name);
        jsonParameters.put("streamVersion", Long.toString(version));
        jsonParameters.put("flush", String.valueOf(flush));
        jsonParameters.put("force", String.valueOf(force));
        resourceFactory.forPostJson("").post(jsonParameters);
    }

    public void cleanOfflineStorage(int days) throws ToolException {
        final Map<String, String> jsonParameters = new HashMap<>();
        jsonParameters.put("type", OrderType.TAKE_OFFLINE.name());
        // The day count goes out as decimal text, so 30 is sent as "30".
        jsonParameters.put("numberOfDays", Integer.toString(days));
        resourceFactory.forPostJson("").post(jsonParameters);
    }
}
