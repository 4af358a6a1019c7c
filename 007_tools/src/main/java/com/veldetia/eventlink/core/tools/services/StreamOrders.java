/*
 * Declares the orders for whole streams and for single nodes; a node is addressed by a StreamId
 * plus an int node id, and stop, disable and restart take a stop type string.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.id.StreamId;

import java.util.List;

/**
 * The orders given to the Node Manager for streams and their nodes.
 */
public interface StreamOrders {

    public void stopStream(StreamId streamId, String stopType, boolean nocoll);

    public boolean enableNode(StreamId streamId, int nodeId, boolean startStream, boolean discardNext) throws Exception;

    public void disableNode(StreamId streamId, int nodeId, String stopType);

    public void restartNode(StreamId streamId, int nodeId, String stopType);

    /**
     * False when the stream must be reconfigured instead.
     */
    public boolean startStream(StreamId streamId, int streamVersion, boolean startNodes);

    /**
     * The call to make when startStream returns false; it takes the same stream id and version.
     */
    public boolean reconfigStream(StreamId streamId, int streamVersion, boolean force, boolean flush);

    public void copyNodeData(StreamId streamId, int nodeId, String linkName, int files, String absolutePath);

    public void cleanOfflineStorage(int days);

    public void killNode(StreamId streamId, int nodeId);

    public List<String> deleteStreamOrder();

    public void restartStream(StreamId streamId, String stopType);

    public int restartStreams(String stopType);

    /**
     * Unlike the other orders it declares DBException, so a database failure reaches the caller as
     * that checked exception.
     */
    public void changeNodeSetting(StreamId streamId, int nodeId, String name, String value) throws DBException;
}
