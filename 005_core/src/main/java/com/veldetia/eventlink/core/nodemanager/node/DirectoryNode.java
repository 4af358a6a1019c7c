/*
 * Contract for nodes that stand for a stream link's buffer directory on a host. Setup goes through
 * setHost, setProperties, setRootName or setRootIndex, then init; a stop is armed by stop and
 * completed by repeated monitor calls, or cancelled by abortStop.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.ExecDirNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLinkVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.io.File;

/**
 * Specific node functionality
 */
public interface DirectoryNode extends Node {

    /**
     * DirectoryNodeImpl.setProperties only ever picks MEMORY or FILE; HYBRID can arrive only
     * through setLinkType.
     */
    @ExcludeObfuscate
    public enum LinkType {
        FILE, 
        MEMORY, 
        HYBRID
    }
    
    public enum Direction {
        IN, 
        OUT, 
        LOOP
    }

    /**
     * Must follow setProperties and the root name or index, since it resolves the data root and
     * builds the node directory from them.
     */
    void init() throws DirectoryException;

    void setHost(String host);
    
    void setProperties(StreamVersionVO streamVersion, NodeLinkVO nodeLink);

    void setRootName(String rootName);

    void setRootIndex(int rootIndex);

    void abortStop();

    void monitor();

    NodeDir getNodeDir();

	File getDirectory();

    String getRootName();

    long getWritingNodeID();
    
    int getLinkCopyNumber();
    
    LinkType getLinkType();
    
    void setLinkType(LinkType linkType);
    
    Direction getDirection();
    
    ExecDirNodeVO toExecDirNodeVO(long streamVersionID, String host);
    
    StreamBufferVO toStreamBufferVO();

    /** @return true, if any output node or else the first
     * input node of this link is a collector */
    boolean isLinkedFromCollector();
}
