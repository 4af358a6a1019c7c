/*
 * Maps node and stream ids to display names; the formatter reads the node names when it prints
 * lines. Registering an id again replaces its name, and an unknown id returns null.
 */
package com.veldetia.eventlink.core.nodemanager.trace;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.HashMap;
import java.util.Map;

@ExcludeObfuscate
public class TraceLogNames {
    private Map<Long, String> nodeNames = new HashMap<>();
    private Map<Long, String> streamNames = new HashMap<>();

    public void registerNode(long nodeID, String name) {
        nodeNames.put(nodeID, name);
    }

    public void registerStream(long streamID, String name) {
        streamNames.put(streamID, name);
    }

    public String getNodeName(long nodeID){
        return nodeNames.get(nodeID);
    }

    public String getStreamName(long streamID){
        return streamNames.get(streamID);
    }
}
