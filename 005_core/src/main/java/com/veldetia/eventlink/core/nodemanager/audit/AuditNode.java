/*
 * Node whose audit data is collected. The manager routes it by stream ID, and a collector drops it
 * once it has no data left and is no longer running, unless cleanup is disabled.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.node.NodeType;

import java.io.File;
import java.util.List;

/**
 * Node with audit data
 */
public interface AuditNode
{
    public boolean isRunning();

    public long getStreamID();

    public long getNodeID();

    public String getName();

    public List<File> getAuditDirs();

    public List<File> getMessageDirs();

    public String getSourceID();

    public String getDestinationID();

    public String getCfgName();

    public String getCfgVersion();

    public String getStreamName();

    public NodeType getType();

    public boolean isHybridReading();

    public boolean isHybridWriting();
}
