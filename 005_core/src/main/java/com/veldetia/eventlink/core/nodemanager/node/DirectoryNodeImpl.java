/*
 * Represents one buffer directory of a stream link on a host and moves it through the node states.
 * setDataDir and setHost come first, then setProperties copies the link identity into the node and
 * its DataDirs, init resolves the data root, and start creates the directory. stop only arms a
 * stop; later monitor calls switch the node to STOPPED, after the buffer drains when flushing. The
 * inherited input and output nodes decide the internal-format and collector flags.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.dao.NodeLinkDao;
import com.veldetia.eventlink.core.nodemanager.vo.ExecDirNodeId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecDirNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLinkVO;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.BufferStatisticId;
import com.veldetia.eventlink.core.nodemanager.vo.StreamBufferVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

@ExcludeObfuscate
public class DirectoryNodeImpl extends NodeImpl implements DirectoryNode {
    protected long streamID;
    protected DataDirs dataDir;
    private Logger logger = Logger.getLogger(getClass().getName());
    protected boolean empty;
    /**
     * True only while a FLUSH stop is pending; it makes monitor wait for the directory to hold
     * zero bytes.
     */
    protected boolean emptyRequired;
    /**
     * Set by stop and cleared by monitor once STOPPED is reached, or by abortStop.
     */
    protected boolean stopping;
    protected long writingNodeID;
    protected int linkCopyNumber;
    protected DirectoryNode.LinkType linkType;
    protected DirectoryNode.Direction direction;
    protected NodeLinkDao nodeLinkDao;
    protected HostDao hostDao;
    protected long streamVersionId;

    @Override
    public void setHost(String host) {
        this.host = host;
    }
    
    @Override
    public void setProperties(StreamVersionVO streamVersion, NodeLinkVO nodeLink) {
        streamID = streamVersion.getStream().getStreamId();
        name = nodeLink.getId().getLinkName();
        writingNodeID = nodeLink.getId().getWritingNodeId();
        linkCopyNumber = nodeLink.getId().getLinkCopyNumber();
        this.streamVersionId = streamVersion.getStreamVersionId();
        if ("M".equalsIgnoreCase(nodeLink.getType())) {
            this.linkType = DirectoryNode.LinkType.MEMORY;
        } else {
            this.linkType = DirectoryNode.LinkType.FILE;
        }
        if ("I".equalsIgnoreCase(nodeLink.getDirection())) {
            this.direction = DirectoryNode.Direction.IN;
        } else if ("O".equalsIgnoreCase(nodeLink.getDirection())) {
            this.direction = DirectoryNode.Direction.OUT;
        } else {
            this.direction = DirectoryNode.Direction.LOOP;
        }
        
        this.dataDir.setStreamID(streamID);
        this.dataDir.setLinkName(name);
        this.dataDir.setWritingNodeID(writingNodeID);
        this.dataDir.setLinkCopyNumber(linkCopyNumber);
        this.type = new NodeType();
        // The id embeds host, so setHost must run before this call for the host to be part of it;
        // id2 is the same key without the host.
        this.id = NodeImpl.getDirID(name, linkCopyNumber, writingNodeID, host);
        this.id2 = NodeImpl.getDirID(name, linkCopyNumber, writingNodeID);
        // A newly configured node always starts STOPPED with its start flag off.
        this.state = Node.State.STOPPED;
        setStart(false);
    }

    @ExcludeObfuscate
    public void setDataDir(DataDirs dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void setRootName(String rootName) {
        dataDir.setRootName(rootName);
    }

    @Override
    public void setRootIndex(int rootIndex) {
        dataDir.setRootIndex(rootIndex);
    }
    
    @Override
    public void init() throws DirectoryException {
        dataDir.init();
    }
    
    /**
     * Create the data directory for the node.
     */
    @Override
    public void start(StartMethod method) throws NodeException {
        // Flags are reset on every start so a stop armed earlier cannot carry over into the new
        // run.
        this.empty = true;
        this.emptyRequired = false;
        this.stopping = false;
        this.state = State.RUNNING;
        // The directory is created before it is marked running.
        dataDir.createDir();
        dataDir.getNodeDir().setRunning(true);
    }
    
    /**
     * Stop the node. If {@link StopMethod#FLUSH}, initiate flushing.
     * Otherwise stop without flushing.
     */
    @Override
    public void stop(StopMethod method) throws NodeException {
        if (method == StopMethod.FLUSH) {
            // A flushing stop is refused while any input node still runs, since new data could
            // still arrive. Each input is cast to ProcessNode, so inputs must be process nodes.
            List<Node> nodes = getAllInNodes();
            for (Node node : nodes) {
                ProcessNode processNode = (ProcessNode) node;
                if (processNode.getState() == State.RUNNING) {
                    throw new NodeException(new ELMessage("NODEMANAGER02025", name));
                }
            }
            this.emptyRequired = true;
        } else {
            this.emptyRequired = false;
        }
        // The state is not changed here; monitor performs the switch to STOPPED.
        this.stopping = true;
    }
    
    @Override
    public void abortStop() {
        // emptyRequired is left as it is, but the next stop or start sets it again.
        this.stopping = false;
    }
    
    /**
     * Check if we are stopping and flushing, and if
     * there is any data left. If all data has gone,
     * we have stopped.
     * Optimization: only check empty if required
     * and stop checking/emptying when empty.
     */
    @Override
    public void monitor() {
        // Example: after a FLUSH stop with 500 bytes buffered the node stays as it is and logs the
        // load; once a later call sees 0 bytes it becomes STOPPED. After any other stop, the first
        // call stops it.
        if (stopping) {
            NodeDir nodeDir = dataDir.getNodeDir();
            if (emptyRequired) {
                nodeDir.monitor();
                if (nodeDir.getBytes() == 0) {
                    this.state = State.STOPPED;
                    stopping = false;
                } else {
                    logger.finer("Monitoring directory node, load: " + nodeDir.getBytes());
                }
            } else {
                this.state = State.STOPPED;
                stopping = false;
            }
        }
    }
    
    @Override
    public NodeDir getNodeDir() {
        return dataDir.getNodeDir();
    }

    @Override
	public File getDirectory() {
		return dataDir.getDir();
	}

    @Override
	public String getRootName() {
		return dataDir.getRootName();
	}

    @Override
    public long getWritingNodeID() {
        return this.writingNodeID;
    }
    
    @Override
    public int getLinkCopyNumber() {
        return this.linkCopyNumber;
    }
    
    @Override
    public DirectoryNode.LinkType getLinkType() {
        return this.linkType;
    }
    
    @Override
    public DirectoryNode.Direction getDirection() {
        return this.direction;
    }
    
    @Override
    public ExecDirNodeVO toExecDirNodeVO(long streamVersionID, String host) {
        ExecDirNodeVO execDirNodeVO = new ExecDirNodeVO();
        ExecDirNodeId execDirNodeId = new ExecDirNodeId();
        execDirNodeId.setStreamVersionId(streamVersionID);
        execDirNodeId.setHost(host);
        execDirNodeId.setLinkName(this.name);
        execDirNodeId.setLinkCopyNumber(this.linkCopyNumber);
        execDirNodeId.setWritingNodeId(this.writingNodeID);
        execDirNodeId.setExecHost(this.host);
        execDirNodeVO.setId(execDirNodeId);
        execDirNodeVO.setDataRoot(this.dataDir.getRootName());
        return execDirNodeVO;
    }
    
    @Override
    public StreamBufferVO toStreamBufferVO() {
        StreamBufferVO streamBufferVO = new StreamBufferVO();
        BufferStatisticId streamBufferId = new BufferStatisticId();
        streamBufferId.setStreamId(this.streamID);
        streamBufferId.setHost(this.host);
        streamBufferId.setLinkName(this.name);
        streamBufferId.setLinkCopyNumber(this.linkCopyNumber);
        streamBufferId.setWritingNodeId(this.writingNodeID);
        streamBufferVO.setId(streamBufferId);
        streamBufferVO.setInternalFormat(this.isInternal());
        streamBufferVO.setDirectoryPath(this.dataDir.getDir().getAbsolutePath());
        return streamBufferVO;
    }

    /**
     * Needs at least one input node, and an output node too when the input is a transport.
     * Example: if the input is a transport and the first output is an encoder, the buffer is
     * internal. Otherwise the input alone decides, true for a decoder, business logic or BLT.
     */
    private boolean isInternal() {
        Node input = getAllInNodes().get(0);
        NodeType inputType = input.getType();
        NodeType outputType;
        if (inputType.isTransport()) {
            Node output = outNodes.get(0);
            outputType = output.getType();
            return outputType.isEncoder() || outputType.isBusinessLogic() || outputType.isBlt();
        } else {
            return inputType.isDecoder() || inputType.isBusinessLogic() || inputType.isBlt();
        }
    }
    
    @Override
    public boolean isLinkedFromCollector() {
        // The first input node is read before the outputs are checked, so an input node must exist
        // even when an output is a collector.
        Node input = getAllInNodes().get(0);
        NodeType inputType = input.getType();
        boolean isCollector = false;
        if (outNodes.size() > 0) {
            for (Node outNode : outNodes) {
                NodeType outputType = outNode.getType();
                if (outputType.isCollector()) {
                    isCollector = true;
                    break;
                }
            }
        }
        // Any output collector wins; only without one does the first input node decide.
        if (!isCollector) {
            isCollector = inputType.isCollector();
        }
        return isCollector;
    }
    
    @Override
    public void setLinkType(DirectoryNode.LinkType linkType) {
        this.linkType = linkType;
    }


   @ExcludeObfuscate
   public void setNodeLinkDao(NodeLinkDao nodeLinkDao) {
       this.nodeLinkDao = nodeLinkDao;
   }

   public NodeLinkDao getNodeLinkDao() {
       return nodeLinkDao;
   }
   
   @ExcludeObfuscate
   public void setHostDao(HostDao hostDao) {
       this.hostDao = hostDao;
   }

   public HostDao getHostDao() {
       return hostDao;
   }

    /**
     * Does nothing here, so this class keeps no hybrid reading or writing state.
     */
    @Override
    public void setHybridReading(boolean isHybrid) {
    }

    @Override
    public void setHybridWriting(boolean isHybrid) {
    }
}
