package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Receiver or sender node
 */
@ExcludeObfuscate
public class TransportNode extends ProcessNodeImpl
{

    private int port;
    private int remoteNodeID;
    private String remoteHost;
    private Logger logger=Logger.getLogger(this.getClass().getName());

    /**
    * Sets the Streamversion and the NodeVO objects.
    * @param streamVersionVO the streamversion VO object
    * @param vo the NodeVO object
    * @throws NodeException if the properties cannot be set
    */
    public void setProperties(StreamVersionVO streamVersionVO, NodeVO vo) throws NodeException
    {
        super.setProperties(streamVersionVO,vo);
        remoteNodeID = vo.getRemoteNodeId();
        // Must run after super.setProperties so this node base is the one left in place.
        this.nodeBase = "c_node";
    }

    public void init() throws NodeException
    {
        super.init();
        if (type.isReceiver())
        {
            // Transport nodes use only executor 0; it must exist after super.init(), or get(0)
            // throws.
            this.executors.get(0).setMessages(Messages.getReceiverMessages());
        }
        else
        {
            this.executors.get(0).setMessages(Messages.getSenderMessages());
        }
    }

    /**
    * Sets the port of the node.
    * @param port the port
    */
    public void setPort(int port) throws NodeException
    {
        this.port = port;
        // Remove first so there is only one Port parameter, since setParameters may already have
        // added it.
        params.remove("Port");
        params.add("Port", port + "", "                ", false);
    }

    /**
    *  Sets the host(ip) of the remote node
    * @param host the host of remote node
    */
    public void setRemoteHost(String host)
    {
        remoteHost = host;
    }


    /**
    * Returns the ID of the remote node
    */
    public int getRemoteNodeID()
    {
        return remoteNodeID;
    }


    /**
    * Returns the PID of the node's executor
    */
    public int getPid()
    {
        return executors.get(0).getPid();
    }

    /**
    * Sets the parameters LocalHost, RemoteHost, Port, SenderNodeID and ReceiverNodeID needed for sender/receiver
    */
    protected void setParameters() throws NodeException
    {
        params.add("LocalHost",host,"                ",false);
        params.add("RemoteHost",remoteHost,"                ",false);
        params.add("Port",port+"","                ",false);
        // The node's own ID fills its own role and remoteNodeID fills the other one. For example,
        // sender 5 with remote 9 gives SenderNodeID=5 and ReceiverNodeID=9.
        params.add("SenderNodeID",type.isSender()?(getNodeID()+""):(remoteNodeID+""),"                ",false);
        params.add("ReceiverNodeID",type.isReceiver()?(getNodeID()+""):(remoteNodeID+""),"                ",false);
        super.setParameters();
    }

    /**
    * Sets an attribute/parameter.
    * @throws NodeException if the attribute cannot be set
    */
    public void setAttribute(Attribute attr) throws NodeException
    {
        // CompressFile is also passed to the process as a parameter, in addition to the normal
        // attribute handling.
        if (attr.getName().equals("CompressFile"))
        {
            params.add("CompressFile",attr.getValue(),"                ",false);
        }
        super.setAttribute(attr);
    }

    /**
    * Returns the node that this node communicates to. If called by a sender, returns the receiver, and the other way around.
    */
    public TransportNode getOppositeNode()
    {
        if (type.isReceiver())
        {
            // A receiver's peer is its first in-node and a sender's peer is its first out-node;
            // each must be a TransportNode or the cast throws.
            return ((TransportNode)getAllInNodes().get(0));
        }
        else
        {
            return ((TransportNode)getOutNodes().get(0));
        }
    }

    public void createSymlinks() throws NodeException
    {
        List<File> inDirs = new ArrayList<File>();
        if (type.isSender())
        {
            for (Node inNode : getAllInNodes())
            {
                // Each in-node of a sender and each out-node of a receiver must be a
                // DirectoryNode; their directories become the input and output links.
                DirectoryNode node = (DirectoryNode)inNode;
                inDirs.add(node.getDirectory());
            }
        }
        
        List<File> outDirs = new ArrayList<File>();
        if (type.isReceiver())
        {
            for (int i=0;i<outNodes.size();i++)
                {
                    DirectoryNode node = (DirectoryNode)outNodes.get(i);
                    outDirs.add(node.getDirectory());
                }
        }
        processNodeDirs.createSymlinks(getStreamName(),name,inDirs,outDirs);
    }


    public List<DBStruct> checkBinaries() throws NodeException
    {
        File libFile, binFile;

        if (type.isReceiver())
        {
            libFile = new File(processNodeDirs.getLibDir(), "app_receiver");
            binFile = new File(processNodeDirs.getBinDir(), "app_receiver");
        }
        else
        {
            libFile = new File(processNodeDirs.getLibDir(), "app_sender");
            binFile = new File(processNodeDirs.getBinDir(), "app_sender");
        }

        // The binary is copied from the library directory into the node's bin directory and made
        // executable each time this runs, so the bin copy follows the library.
        if (!libFile.exists())
        {
            throw new NodeException(new ELMessage("NODEMANAGER02014", name, libFile));
        }
        try
        {
            FileOperations.cp(libFile, binFile);
            FileOperations.addExecRights(binFile);
        }
        catch (FileException e)
        {
            throw new NodeException(new ELMessage(e.getMsg(), "NODEMANAGER02015", name, binFile));
        }

        DBStruct filename = new DBStruct();
        try
        {
            filename.setString("FileName", binFile.getCanonicalPath());
        }
        catch (IOException e)
        {
            logger.warning("Binary check for transport node '" + name + "' failed. An I/O exception occurred:\n" + e);
            throw new NodeException(new ELMessage("NODEMANAGER02036", name, e.getMessage()));
        }
        List<DBStruct> fileList = new ArrayList<DBStruct>();
        fileList.add(filename);
        return fileList;
    }

    /**
    * Writes a newport command on the control fifo of the node.
    */
    public void refreshPort() throws NodeException
    {
        // Control messages are written only while the node is RUNNING; in any other state the call
        // does nothing.
        if (state==State.RUNNING)
        {
            writeControlMessage("APP NEWPORT",false);
        }
    }

    /**
    * Sets a new address (and port) on the sender
    */
    public void refreshAddress() throws NodeException
    {
        logger.finer("Refreshing address of transport node "+getNodeID());
        if (state == State.RUNNING)
        {
            writeControlMessage("APP NEWADDRESS",false);
        }
    }

    public int compare(ProcessNode n)
    {
        return 0;
    }

    public synchronized void stop(StopMethod method) throws NodeException
    {
        // Marking the node as signalled before stopping its executors means their exits are
        // treated as requested. Every method given is turned into ABORT.
        signalled = true;

        // stop the physical executors
        for (int i = 0; i < numberOfProcesses; i++)
        {
            ProcessExecutor pe = executors.get(i);
            pe.stop(StopMethod.ABORT);
        }
    }
}
