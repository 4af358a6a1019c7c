package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.Signal;
import com.veldetia.eventlink.core.common.node.NodeException;
import com.veldetia.eventlink.core.common.node.NodeFlags;
import com.veldetia.eventlink.core.common.node.NodeType;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.event.EventLoader;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeId;
import com.veldetia.eventlink.core.nodemanager.vo.ExecNodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.LibraryVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeLogVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;
import com.veldetia.eventlink.core.nodemanager.vo.StorageVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamParamVO;
import com.veldetia.eventlink.core.nodemanager.vo.StreamVersionVO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.xml.sax.SAXException;

@ExcludeObfuscate
/**
 * A Node with an actual executable program (not a directory)
 */
public class ProcessNodeImpl extends NodeImpl implements ProcessNode
{
    
    private static final String ENC_DIST_AUDIT = "ENC_DIST_AUDIT";
    
    /**
     * Node's database ID
     */
    private long nodeID;
    /**
     * Node's version database ID
     */
    private long nodeVersionID;
    /**
     * Stream version's database ID
     */
    private long streamVersionID;
    /**
     * Stream's database ID
     */
    private long streamID;
    /**
     * Execution ID specific to this node in the current permanent execution
     */
    private long executionID;
    /**
     * Source ID to be passed to executable
     */
    private String sourceID;
    /**
     * Destination ID to be passed to executable
     */
    private String destinationID;    
    /**
     * The path to the base executable  
     */
    protected String nodeBase;
    /**
     * Configuration's database ID
     */
    private long cfgVersionID = 0;
    /**
     * Application's database ID
     */
    private long appVersionID;
    /**
     * Library version's database IDs
     */
    private Set<Long> libVersionIDs = new HashSet<Long>();
    /**
     * Configuration name
     */
    private String cfgName = new String();
    /**
     * Configuration version
     */
    private String cfgVersion = new String();
    /**
     * Stream name
     */
    private String streamName;
    /**
     * Storages, note that the order may matter
     */
    private List<String> storages = new ArrayList<String>();
    /**
     * Messages for configuration CfgId.cfg, note that the order matters
     */
    private List<String> messages = new ArrayList<String>();
    /**
     * Names of output links to be removed
     */
    private List<String> removedLinks = new ArrayList<String>();
    /**
     * Paths to library directories, for LD_LIBRARY_PATH, note that the order matters
     */
    private List<String> libPaths = new ArrayList<String>();
    /**
     * Paths to library directories, for PERL5LIB, note that the order matters
     */
    private List<String> perlPaths = new ArrayList<String>();
    /**
     * Holds the DB attributes
     */
    private NodeAttributes attributes = new NodeAttributes();
    /**
     * Node parameters
     */
    protected NodeParameters params = new NodeParameters();
    /**
     * Node flags
     */
    private NodeFlags flags;
    /**
     * Node's information returned by executable via info file 
     */
    private NodeInfo nodeInfo;
    /**
     * How many zero length records are allowed before disabling node
     */
    private int zeroThreshold;    
    /**
     * The number of processes used when this node is running
     */
    protected int numberOfProcesses;
    /**
     * Threshold when to report on missing heartbeat
     */
    private long heartbeatTolerance;
    /**
     * Scalability of this node, N or blank if it cannot be scaled, F or S if it can
     */     
    private String scalability;
    /**
     * Fields used in hashing for distributed file ping
     */     
    private String scalabilityHashFields;    
    /**
     * Node file loader
     */
    private NodeFileLoader nodeFileLoader;
    /**
     * Factory to create process executors
     */
    private ProcessExecutorFactory processExecutorFactory;    
    /**
     * The directory manager
     */
    protected ProcessNodeDirs processNodeDirs;
    /**
     * Event loader
     */
    private EventLoader eventLoader;
    /**
     * List of executor handlers
     */
    protected List<ProcessExecutor> executors = new ArrayList<ProcessExecutor>();
    /**
     * Is DEBUG_NEXT activated
     */    
    private boolean debugNext = true;
    /**
     * Interval between warnings about missing heartbeats, in milliseconds
     */
    private long heartbeatWarningInterval;
    /**
     * Last time a warning was given about missing heartbeat
     */
    private long lastHeartbeatWarning;
    /**
     * If node is restarted if fails to heartbeat
     */
    private boolean heartbeatRestart;
    /**
     * If records should be discarded on autodiscard
     */
    private boolean autoDiscardInput;
    /**
     * If node is running
     */
    private boolean monitored;
    /**
     * Internal signalling, set when we are waiting for threads to quit
     */
    protected boolean signalled;
    /**
     * Maximum number of processes to run
     */
    private int maxNumberOfProcesses;    
    /**
     * Maximum length of writing control message
     */
    private int maxControlMessageLength;    
    /**
     * Data dir parameters
     */
    private DataDirs dataDirs;
    private TraceLog traceLog;
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private static final String FILETYPE_XML_NODE_PARAMS = "XML_NODE_PARAMS";
    private static final String FILE_TRANSFER_CONFIGURATION_XML = "transferconfigurations.xml";
    private Set<StreamParamVO> streamParams = new HashSet<StreamParamVO>();
    private Set<NodeVO> streamNodes = new HashSet<NodeVO>();
    private boolean onlineNode;

    private boolean isHybridReading = false;

    private boolean isHybridWriting = false;

    public boolean isHybridReading()
    {
        return isHybridReading;
    }

    public void setHybridReading(boolean isHybridReading)
    {
        this.isHybridReading = isHybridReading;
    }
    
    public boolean isHybridWriting()
    {
        return isHybridWriting;
    }

    public void setHybridWriting(boolean isHybridWriting)
    {
        this.isHybridWriting = isHybridWriting;
    }
    
    private String cachedPingOutputLinks = null;
    private HostDao hostDao;
    private PlatformTransactionManager transactionManager;
    private TransactionConfig transactionConfig;
    
    public ProcessNodeImpl()
    {        
    }

    /**
     * Sets the database accessor object
     * @param hostDao The database accessor object
     */
    public @ExcludeObfuscate void setHostDao(HostDao hostDao)
    {
        this.hostDao = hostDao;
    }
    
    /**
     * Sets the transaction manager
     * @param transactionManager The transaction manager
     */
    public @ExcludeObfuscate void setTransactionManager(PlatformTransactionManager transactionManager)
    {
        this.transactionManager = transactionManager;
    }
    
    /**
     * Sets the transaction configuration
     * @param transactionConfig The transaction configuration
     */
    public @ExcludeObfuscate void setTransactionConfig(TransactionConfig transactionConfig)
    {
        this.transactionConfig = transactionConfig;
    }   
    
    /**
     * Sets the properties of the node from its database representation
     * @param streamVersionVO Stream version
     * @param nodeVO Node to replicate
     * @throws NodeException 
     */
    public void setProperties(StreamVersionVO streamVersionVO, NodeVO nodeVO) throws NodeException
    {
        streamID = streamVersionVO.getStream().getStreamId();
        nodeVersionID = nodeVO.getNodeVersionId();
        streamVersionID = streamVersionVO.getStreamVersionId();
        nodeID = nodeVO.getNodeId();
        name = nodeVO.getName();
        host = nodeVO.getHost();
        if(host == null)
            host = streamVersionVO.getDefaultHost();
        sourceID = nodeVO.getSourceId();
        destinationID = nodeVO.getDestinationId();
        
        if(nodeVO.getConfiguration() != null)
        {
            cfgName = nodeVO.getConfiguration().getCfgName();
            cfgVersion = nodeVO.getConfiguration().getVersion();
            cfgVersionID = nodeVO.getConfiguration().getCfgVersionId();
            for(StorageVO storageVO : nodeVO.getConfiguration().getStorages())
                storages.add(storageVO.getStorageId().getStorageName());
            nodeBase = nodeVO.getNodeBase();
            // Check if the nodebase is defined
            if (nodeBase == null) {
                // Only a node with a configuration must have a nodebase. Without one, nodeBase
                // stays null.
                throw new NodeException(new ELMessage("NODEMANAGER02017", name));
            }
        }
        streamName = streamVersionVO.getStream().getName();
        scalability = nodeVO.getScalability();        
        scalabilityHashFields = nodeVO.getScalabilityHashFields();        
        appVersionID = nodeVO.getApplication() == null ? 0 : nodeVO.getApplication().getAppVersionId();        
        for(LibraryVO lib : nodeVO.getLibraries())
            libVersionIDs.add(lib.getLibVersionId());                
        
        params.setParams(nodeVO.getNodeParams(), streamVersionVO);
        
        // Set audit keys on parameter level
        List<String> auditKeys = nodeVO.getAuditKeys();
        // AuditKeys is always added, as an empty string when there are no keys.
        params.add("AuditKeys", StringUtil.join(auditKeys.toArray(new String[auditKeys.size()]), ","), "                ", true);
        
        if (scalabilityHashFields != null) {
        	params.add("ScalabilityHashFields", scalabilityHashFields, "                ", true);
        }
        messages = nodeVO.getMessages();
        libPaths = nodeVO.getLibraryPaths();
        perlPaths = nodeVO.getPerl5libPaths();

        nodeInfo = new NodeInfo(streamID, nodeID);
        flags = new NodeFlags(nodeVO.getNodeFlags());
        type = new NodeType(nodeVO.getNodeType());
        // Rejects non-process node types only after names, parameters and flags are already set.
        if(!type.isProcessNode())
            throw new NodeException(new ELMessage("NODEMANAGER02033", name));
        id = getProcID(nodeID);
        processNodeDirs.setNodeID(nodeID);
        processNodeDirs.setStreamID(streamID);
        processNodeDirs.setRejectedStorages(storages);
        state = State.STOPPED;
        
        streamParams = streamVersionVO.getStreamParams();
        streamNodes = streamVersionVO.getNodes();
    }
    
    /**
     * Sets the node file loader
     * @param nodeFileLoader Node file loader
     */
    public @ExcludeObfuscate void setNodeFileLoader(NodeFileLoader nodeFileLoader)
    {
        this.nodeFileLoader = nodeFileLoader;
    }
    
    /**
     * Sets the process executor factory
     * @param processExecutorFactory Process executor factory
     */
    public @ExcludeObfuscate void setProcessExecutorFactory(ProcessExecutorFactory processExecutorFactory)
    {
        this.processExecutorFactory = processExecutorFactory;
    }
    
    /**
     * Sets the node directory manager
     * @param processNodeDirs Node directory manager
     */
    public @ExcludeObfuscate void setProcessNodeDirs(ProcessNodeDirs processNodeDirs)
    {
        this.processNodeDirs = processNodeDirs;
    }
    
    /**
     * Sets how many zero length records the executable can use before throwing a zero length record exception
     * @param value How many zero length records the executable can use before throwing a zero length record exception
     */
    public void setZeroThreshold(int value)
    {
        this.zeroThreshold = value;
    }
    
    /**
     * Sets the node state
     * @param value Node state
     */
    public void setState(String value)
    {
        // Anything other than RUNNING, FAILED or WAITING, including unknown text, maps to STOPPED.
        // A null value throws.
        if(value.equals("RUNNING"))
            state = State.RUNNING;
        else if(value.equals("FAILED"))
            state = State.FAILED;
        else if(value.equals("WAITING"))
            state = State.WAITING;
        else
            state = State.STOPPED;
    }
    
    /**
     * Sets the node trace log
     * @param traceLog Trace log
     */
    public @ExcludeObfuscate void setTraceLog(TraceLog traceLog)
    {
        this.traceLog = traceLog;
    }
    
    /**
     * Sets the time interval between warnings about missing heartbeats
     * @param interval Time interval between warnings about missing heartbeats
     */
    public @ExcludeObfuscate void setHeartbeatWarningInterval(long interval)
    {
        this.heartbeatWarningInterval = interval;
    }    
    
    /**
     * Sets the maximum number of processes per node
     * @param maxNumberOfProcesses Maximum number of processes per node
     */
    public @ExcludeObfuscate void setMaxNumberOfProcesses(int maxNumberOfProcesses)
    {
        this.maxNumberOfProcesses = maxNumberOfProcesses;
    }
    
    /**
     * Sets the maximum length of writing control message
     * @param maxControlMessageLength Maximum length of writing control message
     */
    public @ExcludeObfuscate void setMaxControlMessageLength(int maxControlMessageLength)
    {
        this.maxControlMessageLength = maxControlMessageLength;
    }
    
    /**
     * Sets the event loader
     * @param eventLoader Event loader
     */
    public @ExcludeObfuscate void setEventLoader(EventLoader eventLoader)
    {
        this.eventLoader = eventLoader; 
    }
    
    /**
     * Sets the node attributes. Updates both the node structure and node attribute objects.
     * @param attributes Node attributes
     * @throws NodeException 
     */
    public void setAttributes(NodeAttributes attributes) throws NodeException
    {
        // The node keeps its own set: the given one belongs to the shared Attributes, into which
        // a settings order merges the new values before comparing them with the node's.
        this.attributes = new NodeAttributes();
        // When NumberOfProcesses is absent it defaults to 1. It is set on the structures but not
        // added to the attribute set.
        boolean numberOfProcessesSet = false;
        for(Attribute attribute : attributes.getAttributes())
        {
            setAttribute(attribute);
            if(attribute.getName().equals("NumberOfProcesses"))
                numberOfProcessesSet = true;
        }
        if(!numberOfProcessesSet)
            setAttribute(new Attribute("NumberOfProcesses", "1"));
    }
    
    /**
     * Initializes node's data
     * @throws NodeException 
     */
    public void init() throws NodeException
    {
        // Create new directories
        processNodeDirs.setNodeCount(numberOfProcesses);
        processNodeDirs.init();
        
        // Create new executors
        for(int i = 0; i < numberOfProcesses; i++)
            executors.add(createProcessExecutor(i + 1));

        // Set node files
        setFiles();
        
        // Set node parameters
        setParameters();
    }
    
    /**
     * Replicates the data (except ID numbers and names) from another node
     * @param node Node to replicate
     */
    @Override
    public void replicateNode(ProcessNode node)
    {
        super.replicate(node);
        ProcessNodeImpl procNode = (ProcessNodeImpl)node;
        signalled = procNode.signalled;
        for(int i = 0; i < executors.size() && i < procNode.executors.size(); i++)
        {
            ProcessExecutor executor = executors.get(i);
            ProcessExecutor other = procNode.executors.get(i);
            executor.replicate(other);
        }
    }
    
    /**
     * Returns the node's database ID
     * @return the node's database ID
     */
    public long getNodeID()
    {
        return nodeID;
    }
    
    /**
     * Returns the node's version database ID
     * @return the node's version database ID
     */
    public long getNodeVersionID()
    {
        return nodeVersionID;
    }
    
    /**
     * Returns the stream's database ID
     * @return the stream's database ID
     */
    public long getStreamID()
    {
        return streamID;
    }
    
    /**
     * Returns the stream version's database ID
     * @return the stream version's database ID
     */
    public long getStreamVersionID()
    {
        return streamVersionID;
    }
    
    /**
     * Returns the instance ID of the node in current permanent stream execution
     * @return the instance ID of the node in current permanent stream execution
     */
    public long getExecutionID()
    {
        return executionID;
    }
    
    /**
     * Sets the instance ID of the node in current permanent stream execution
     * @param executionID Execution ID
     */
    public void setExecutionID(long executionID)
    {
        this.executionID = executionID;
    }
    
    /**
     * Returns the stream name
     * @return the stream name
     */
    public String getStreamName()
    {
        return streamName;
    }    
    
    /**
     * Returns true if this node is actively being monitored
     * @return  true if this node is actively being monitored
     */
    public boolean isRunning()
    {
        return monitored;
    }
    
    /**
     * Returns all the directories where audit files may appear
     * @return all the directories where audit files may appear
     */
    public List<File> getAuditDirs() 
    {
        return processNodeDirs.getAuditDirs();
    }
    
    /**
     * Returns all the directories where message files may appear
     * @return all the directories where message files may appear
     */
    public List<File> getMessageDirs() 
    {
        return null;
    }
    
    /**
     * Returns the source ID of the event
     * @return the source ID of the event
     */
    public String getSourceID()
    {
        return sourceID;
    }
    
    /**
     * Returns the destination ID of the event
     * @return the destination ID of the event
     */
    public String getDestinationID()
    {
        return destinationID;
    }
    
    /**
     * Returns the configuration name
     * @return the configuration name
     */
    public String getCfgName()
    {
        return cfgName;
    }
    
    /**
     * Returns the configuration version
     * @return the configuration version
     */
    public String getCfgVersion()
    {
        return cfgVersion;
    }
    
    /**
     * Sets the stream's name
     * @param value Stream's name
     */
    public void setStreamName(String value)
    {
        streamName = value;
    }    
    
    /**
     * Returns the node information
     * @return the node information
     */
    public NodeInfo getNodeInfo()
    {
        return nodeInfo;
    }
    
    /**
     * Returns the node flags
     * @return the node flags
     */
    public NodeFlags getFlags()
    {
        return flags;
    }
    
    /**
     * Returns the node attributes
     * @return the node attributes
     */
    public NodeAttributes getAttributes()
    {
        return attributes;
    }
    
    /**
     * Adds a name of an output link to be removed
     * @param name Name of an output link to be removed
     */
    public void addRemovedLink(String name)
    {
        removedLinks.add(name);
    }
    
    /**
     * Returns how many zero length records the executable can use before throwing a zero length record exception
     * @return How many zero length records the executable can use before throwing a zero length record exception
     */
    public int getZeroThreshold()
    {
        return zeroThreshold;
    }
    
    /**
     * Returns all the directories associated with this node
     * @return all the directories associated with this node
     */
    public List<NodeDir> getDirs()
    {
        return processNodeDirs.getMonitorables();
    }
    
    /**
     * Disables the node
     */
    public void disable()
    {
        state = State.STOPPED;
        monitored = false;
    }
    
    /**
     * Reconfigures the value of one attribute
     * @param attr New attribute value
     * @throws NodeException 
     */
    public void reconfigureAttribute(Attribute attr) throws NodeException
    {
        setAttribute(attr);
        Attribute oldAttr = attributes.getAttribute(attr.getName());
        if(oldAttr == null)
            logger.finer("Old attribute '" + attr.getName() + "' was not defined for node " + name);
        else
            logger.finer("Old attribute '" + attr.getName() + "' had value '" + oldAttr.getValue() + "' for node " + name);
        // Transport nodes keep their executor count when NumberOfProcesses changes.
        if(attr.getName().equals("NumberOfProcesses") && !type.isTransport())
            changeNodeCount();
        if(attr.getName().equals("HeartbeatTolerance"))
        {
            for(ProcessExecutor executor : executors)
                executor.setHeartbeatTolerance(heartbeatTolerance);
        }
        else if(attr.isDirect() && state == State.RUNNING)
            writeControlMessage(attr.getName() + " " + attr.getValue(), false);
    }
    
    /**
     * Sets the value of one attribute to this node's structures
     * @param attr New attribute value
     * @throws NodeException 
     */
    protected void setAttribute(Attribute attr) throws NodeException
    {
        logger.finer("Setting attribute " + attr.getName() + " to value '" + attr.getValue() + "' for node " + name);
        attributes.setAttribute(attr.getName(), new Attribute(attr));
        // The attribute is stored before validation, so a rejected value stays in the attribute
        // set.
        if(attr.getName().equals("Priority") || attr.getName().equals("CompressFile"))
        {
            // Do nothing
        }
        else if(attr.getName().equals("HeartbeatRestart"))
            heartbeatRestart = attr.getValue().equals("1");
        else if(attr.getName().equals("HeartbeatTolerance"))
        {
            try
            {
                heartbeatTolerance = Long.parseLong(attr.getValue());
            } 
            catch(NumberFormatException e)
            {
                throw new NodeException(new ELMessage("NODEMANAGER02034", name, e.toString()));
            }
        }        
        else if(attr.getName().equals("AutoDiscardInput"))
        {
            autoDiscardInput = attr.getValue().equals("1");
            logger.finer("Setting auto discard to value " + autoDiscardInput + ", scalability was '" + scalability + "' and number of processes was " + numberOfProcesses);
        }
        else if(attr.getName().equals("NumberOfProcesses"))
        {
            try
            {
                numberOfProcesses = Integer.parseInt(attr.getValue());
            } 
            catch(NumberFormatException e)
            {
                throw new NodeException(new ELMessage("NODEMANAGER02018", name, e.toString()));
            }
            // More than one process is allowed only for scalability F or S. Then the count must be
            // positive and at most maxNumberOfProcesses. A non-numeric value fails before these
            // checks.
            if(numberOfProcesses > 1 && !"F".equals(scalability) && !"S".equals(scalability))
                throw new NodeException(new ELMessage("NODEMANAGER02033", name, numberOfProcesses + ""));
            if(numberOfProcesses <= 0)
                throw new NodeException(new ELMessage("NODEMANAGER02031", name, numberOfProcesses + ""));
            if(numberOfProcesses > maxNumberOfProcesses)
                throw new NodeException(new ELMessage("NODEMANAGER02032", name, numberOfProcesses + "", maxNumberOfProcesses + ""));
        }
        else
            params.replace(attr.getName(), attr.getValue());        
    }
    
    /**
     * Starts reprocessing immediately
     * @param value Reprocessing parameters
     * @throws NodeException 
     */
    public void reprocessNow(String value) throws NodeException
    {
        if(state == State.RUNNING)
            writeControlMessage("ReprocessNow " + value, true);
    }
    
    /**
     * Starts reprocessing immediately
     * @param storage Storage name
     * @param priority Reprocessing priority
     * @param slotsFiles Map of slots and file names where the key is slot name
     * @throws NodeException 
     */
    public void reprocessNow(String storage, String priority, Map<String, List<String>> slotsFiles) throws NodeException
    {
        logger.finest("Starting to write reprocess order for node (" + nodeID + "), state is (" + state + ")");
        if(state == State.RUNNING)
        {
            logger.finest("Node is in RUNNING state");
            
            for (Iterator it = slotsFiles.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<String, List<String>> pair = (Map.Entry)it.next();
                StringBuffer sb = new StringBuffer();
                String separator = " ";
                sb.append(storage);
                sb.append(separator);
                sb.append(pair.getKey());
                sb.append(separator);
                sb.append(priority);
                if (pair.getValue() != null)
                {
                    for (String file : pair.getValue())
                    {
                        // Flushes the current line before adding a file that would exceed
                        // maxControlMessageLength, then starts a new line with the same storage,
                        // slot and priority prefix. Example: limit 20, prefix "S1 A 3" (6 chars)
                        // and files of 8 chars: one file fits (6+1+8=15), the second would reach
                        // 24, so it goes to a new message.
                        if (sb.length() + separator.length() + file.length() > maxControlMessageLength)
                        {
                            logger.finest("Reprocess string: '" + sb.toString() + "'");
                            writeControlMessage("ReprocessNow " + sb.toString(), true);
                            sb = new StringBuffer();
                            sb.append(storage);
                            sb.append(separator);
                            sb.append(pair.getKey());
                            sb.append(separator);
                            sb.append(priority);
                        }
                        sb.append(separator);
                        sb.append(file);
                    }
                }
                logger.finest("Reprocess string: '" + sb.toString() + "'");
                // Always sends the final buffer, so a slot with no files (null list) still
                // produces one "ReprocessNow storage slot priority" message.
                writeControlMessage("ReprocessNow " + sb.toString(), true);
            }
        }
    }
    
    /**
     * Starts reprocessing immediately
     * @param storage Storage name
     * @param slot Slot name
     * @param priority Reprocessing priority
     * @param fileIDs File ID's
     * @throws NodeException 
     */
    public void reprocessNow(String storage, String slot, String priority, String[] fileIDs) throws NodeException
    {
        logger.finest("Starting to write reprocess order for node (" + nodeID + "), state is (" + state + ")");
        if(state == State.RUNNING)
        {
            logger.finest("Node is in RUNNING state");
            StringBuffer sb = new StringBuffer();
            String separator = " ";
            sb.append(storage);
            sb.append(separator);
            sb.append(slot);
            sb.append(separator);
            sb.append(priority);
            if ( fileIDs != null )
            {
                for ( int i = 0; i < fileIDs.length; i++ )
                {
                    // Same split rule as the map-based overload: every message repeats the
                    // storage, slot and priority prefix. A single file ID longer than the limit is
                    // still sent, alone on its line.
                    if (sb.length() + separator.length() + fileIDs[i].length() > maxControlMessageLength)
                    {
                        logger.finest("Reprocess string: '" + sb.toString() + "'");
                        writeControlMessage("ReprocessNow " + sb.toString(), true);
                        sb = new StringBuffer();
                        sb.append(storage);
                        sb.append(separator);
                        sb.append(slot);
                        sb.append(separator);
                        sb.append(priority);
                    }
                    sb.append(separator);
                    sb.append(fileIDs[i]);
                }
            }
            logger.finest("Reprocess string: '" + sb.toString() + "'");
            // Sent even when fileIDs is null, giving a message with only the storage, slot and
            // priority.
            writeControlMessage("ReprocessNow " + sb.toString(), true);
        }
    }
    
    /**
     * Runs schedules
     * @throws NodeException 
     */
    public void runSchedule() throws NodeException
    {
        if(state == State.RUNNING)
        {
            // The schedule time is sent in whole seconds.
            long currentTime = System.currentTimeMillis() / 1000;
            writeControlMessage("RunSchedule " + currentTime, false);
        }
    }
    
    /**
     * Copies all data up to given timestamp to a new storage slot
     * @param type data type ("in" or "out")
     * @param number Data link number
     * @param destination Destination storage name
     * @throws NodeException 
     */
    public void copyData(String type, int number, String destination) throws NodeException
    {
        if(state == State.RUNNING)
            writeControlMessage("CopyData " + type + " " + number + " " + destination, true);
        else
            throw new NodeException(new ELMessage("NODEMANAGER02016", name));
    }    

    /**
     * Starts processing records
     * @param method Start method
     * @throws NodeException
     */
    public synchronized void start(StartMethod method) throws NodeException
    {
        // Set the start method
        if (method == StartMethod.DISCARD_NEXT)
            params.replace("SpecialMode", "DISCARD_NEXT");
        
        // Initialize
        signalled = false;
        state = State.STOPPED;
        
        // Create the directory where node-specific files will be copied
        createDirectories();
        
        // Load the required binary files into the local cache
        List<DBStruct> fileInfos = checkBinaries();
        
        // Update Xml nodes
        processUpdateXmlNode(fileInfos);
        
        // Load the required shared library files into the local cache
        nodeFileLoader.loadNodeLibraries(nodeVersionID, libPaths, perlPaths, name);
        
        // Start the process executors
        try
        {
        	if (this instanceof MultiNENode) {
        		try {
					((MultiNENode) this).assignJmxPort();
				} catch (NodeException e) {
					logger.severe("Couldn't start node " + name);
		            eventLoader.addEvent(new ELMessage(e.getMsg(), "NODEMANAGER02037", name), 'W', new Date(), streamID, nodeID);
		             throw e;
				}
        	}
        	
            for(int i = 0; i < numberOfProcesses; i++)
            {
                ProcessExecutor executor = executors.get(i);
                // Executors are started in index order. Library paths are set only after startNode
                // returns.
                executor.startNode(false, fileInfos, getRealPriority(attributes.getAttribute("Priority")));
                executor.setLibPathEntries(libPaths);
                executor.setPerlPathEntries(perlPaths); 
                if (this instanceof MultiNENode) {
                	// The pid is stored in the database and the allocator per executor. A database
                	// failure is only logged and does not stop the start.
                	int pid = executor.getPid();
                	try {
                		TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
                		String host = ((MultiNENode) this).getHost();
                		String key = String.valueOf(((MultiNENode) this).getNodeID());
                		try {
                			hostDao.updateTransportNodePid(host, key, pid);
                			transactionManager.commit(transaction);
                		} catch (DaoException e) {
                			transactionManager.rollback(transaction);
                			logger.log(Level.WARNING, "Unable to update multiNE pid to the database.", e);
                		}
                	} catch (TransactionException e) {
                		logger.log(Level.WARNING, "Unable to update multiNE pid to the database.", e);
                	}
            		
            		((MultiNENode) this).updatePidInAllocator(pid);
            		logger.finer("Updated pid " + pid + " to allocator for node " + name);
            	}
            }
        }
        catch(NodeException e)
        {
            // If any executor fails to start, all are terminated, the JMX port is released and the
            // node becomes FAILED before the exception is rethrown.
            for(int i = 0; i < numberOfProcesses; i++)
            {
                ProcessExecutor executor = executors.get(i);            
                executor.terminate();
            }
            if (this instanceof MultiNENode) {
            	((MultiNENode) this).deallocateJmxPort();
        	}
            state = State.FAILED;
            throw e;
        }
        finally
        {
            // Remove the start method
            params.remove("SpecialMode");
        }
        // RUNNING is set only after every executor started. Node info files are read after that.
        state = State.RUNNING;
        nodeInfo.read();
        nodeInfo.setRunning(true);
        processNodeDirs.setRunning(true);
        monitored = true;
    }

    private void processUpdateXmlNode(List<DBStruct> fileInfos) throws NodeException {
        for (DBStruct fileInfo : fileInfos) {
            String fileType = fileInfo.getString("FileType");
            File xmlFile = new File(fileInfo.getString("FileName"));
            // Only the file with type XML_NODE_PARAMS and the exact name
            // transferconfigurations.xml is rewritten in place. Other loaded files are left
            // untouched.
            if (FILETYPE_XML_NODE_PARAMS.equals(fileType) && FILE_TRANSFER_CONFIGURATION_XML.equals(xmlFile.getName())) {
                // Read XML file
                SAXReader reader = new SAXReader();
                try {
                    // External entities and external DTD loading are turned off. A parser that
                    // rejects these features is only logged, and parsing continues.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (SAXException e) {
                    logger.log(Level.WARNING, "Unable to disable external entities for xml parsing", e);
                }
                Document doc = null;
                try {
                    doc = reader.read(xmlFile);
                } catch (DocumentException e) {
                    logger.severe("Failed to parse xml file");
                    logger.log(Level.SEVERE, "Failed to parse xml file [" + xmlFile.getAbsolutePath() + "]", e);
                    // A parse failure skips the remaining loaded files and lets the start continue
                    // with this file unchanged.
                    return;
                }
                
                // Replace parameter values
                List nodes = doc.selectNodes("//*/Parameters/Parameter");
                Map<String,String> streamParameters = new HashMap<String, String>();
                for (StreamParamVO param : streamParams) {
                    // Null stream parameter values are stored as empty strings, so references to
                    // them expand to nothing.
                    streamParameters.put(param.getId().getParameter(), param.getValue() == null ? "" : param.getValue());
                }
                for ( int i = 0; i < nodes.size(); i++ )
                {
                   org.dom4j.Node node = (org.dom4j.Node) nodes.get(i);
                   node.setText(buildValue(node.getText(), streamParameters, new HashSet<String>()));
                }
                
                // Update writeNodeId for 'writingNode'
                nodes = doc.selectNodes("//*/InputLinks/InputLink");
                Map<String,Long> streamNodeIdMap = new HashMap<String, Long>();
                for (NodeVO node : streamNodes) {
                    streamNodeIdMap.put(node.getName(), node.getNodeId());
                }
                for ( int i = 0; i < nodes.size(); i++ )
                {
                   org.dom4j.Node node = (org.dom4j.Node) nodes.get(i);
                   if (node instanceof Element) 
                   {
                       Element element = (Element) node;
                       String writingNode = element.attributeValue("writingNode");
                       if (writingNode != null && writingNode.length() > 0)
                       {
                           Long writingNodeId = streamNodeIdMap.get(writingNode);
                           // A writing node name not found in this stream gets writingNodeId -1.
                           // Input links without a writing node lose any stale writingNodeId.
                           element.addAttribute("writingNodeId", writingNodeId == null ? "-1" : String.valueOf(writingNodeId));
                       }
                       else
                       {
                           org.dom4j.Attribute attribute = element.attribute("writingNodeId");
                           if (attribute != null)
                           {
                               element.remove(attribute);
                           }
                       }
                   }
                }                
                
                // Write xml file
                XMLWriter output = null;
                FileWriter writer = null;
                try {
                    writer = new FileWriter(xmlFile);
                    output = new XMLWriter(writer);
                    output.write(doc);
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Error when writing xml file", e);
                    // A write failure aborts the start. The file may be left partly written.
                    throw new NodeException(new ELMessage("NODEMANAGER02003", name));
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            // IGNORE
                        }
                    }
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            // IGNORE
                        }
                        
                    }
                }
            }
        }
    }
    
    /**
     * Replaces the stream parameter references ${name} in a value.
     * 
     * @param value Text value.
     * @param streamParameters Stream parameters.
     * @param expanding Names of the stream parameters whose values are being expanded.
     * 
     * @return The value with the stream parameters replaced.
     */
    private String buildValue(String value, Map<String,String> streamParameters, Set<String> expanding)
    {
        // Replace stream parameter values
        Matcher matcher = Pattern.compile(".*\\$\\{(\\w+)\\}.*").matcher(value);
        String result = value;
        // Loops until no ${name} reference is left. A parameter whose value itself contains a
        // ${name} reference is expanded first. Unknown names, and a reference back to a parameter
        // being expanded, become empty, so each pass removes one name. Example: "a${X}b" with X=1
        // gives "a1b".
        while (matcher.matches()) 
        {
            String tag = matcher.group(1);
            String tagValue = streamParameters.get(tag);
            if (tagValue == null || !expanding.add(tag)) {
                tagValue = "";
            } else {
                tagValue = buildValue(tagValue, streamParameters, expanding);
                expanding.remove(tag);
            }
            logger.finest("Replacing stream parameter " + tag + " with value " + tagValue);
            // quoteReplacement keeps '$' and '\' in parameter values literal instead of reading
            // them as group references.
            result = result.replaceAll("\\$\\{" + tag + "\\}", Matcher.quoteReplacement(tagValue));
            matcher.reset(result);
        }
        
        return result;
    }    
    
    /**
     * Stops processing records
     * @param method Stop method
     * @throws NodeException
     */
    public synchronized void stop(StopMethod method) throws NodeException
    {
        this.signalled = true;
        boolean memoryLinkInUse = false;
        // get input links
        List inNodes = getAllInNodes();
        if (inNodes != null && inNodes.size() != 0)
        {
            DirectoryNode node = (DirectoryNode) inNodes.get(0);
            if (node.getLinkType() == DirectoryNode.LinkType.MEMORY)
            {
                memoryLinkInUse = true;
            }
        }
        // get output links
        List outNodes = getOutNodes();
        if (outNodes != null && outNodes.size() != 0)
        {
            DirectoryNode node = (DirectoryNode) outNodes.get(0);
            if (node.getLinkType() == DirectoryNode.LinkType.MEMORY)
            {
                memoryLinkInUse = true;
            }
        }
        // Without a memory link on the first input or first output, SHUTDOWN falls back to END and
        // SHUTDOWN_FLUSH to FLUSH. Only the first link in each direction is checked.
        if (!memoryLinkInUse && method == StopMethod.SHUTDOWN)
        {
            method = StopMethod.END;
        }
        if (!memoryLinkInUse && method == StopMethod.SHUTDOWN_FLUSH)
        {
            method = StopMethod.FLUSH;
        }
        
        for(int i = 0; i < numberOfProcesses; i++)
        {
            ProcessExecutor executor = executors.get(i);
            executor.stop(method);
        }
        
        if (this instanceof MultiNENode) {
        	((MultiNENode) this).deallocateJmxPort();
        }
    }

    /**
     * Continues execution after waiting state
     * @throws NodeException
     */
    public synchronized void continueExecution() throws NodeException
    {
        for(int i = 0; i < numberOfProcesses; i++)
        {
            ProcessExecutor executor = executors.get(i);
            executor.continueExecution();
        }
    }

    /**
     * Kills a node
     */
    public synchronized void kill()
    {
        for(int i = 0; i < numberOfProcesses; i++)
        {
            ProcessExecutor executor = executors.get(i);
            executor.kill();
        }
    }

    /**
     * Monitors the node state
     * @return Node status
     */
    public synchronized NodeStatus monitor()
    {
        NodeStatus status = new NodeStatus();

        for(int i = 0; i < numberOfProcesses; i++)
        {
            ProcessExecutor executor = executors.get(i);
            monitorExecutor(executor, status);
        }        
        
        if(state == State.FAILED)
        {
            status.setFailed(true);
            monitored = false;
            for(int i = 0; i < numberOfProcesses; i++)
            {
                ProcessExecutor executor = executors.get(i);            
                executor.terminate();
            }
        }
        else
        {
            // All processes are waiting, stopped, or ok
            List<NodeExecutorStatus> execs = status.getExecutorStatuses();
            boolean allStopped = true;
            boolean allOK = true;
            boolean allWaiting = true;

            try {
            	for(int i = 0; i < execs.size(); i++)
	            {
	                NodeExecutorStatus exec = execs.get(i);
	                if(exec.isWaiting())
	                {
	                    allOK = allStopped = false;
	                }
	                else if(exec.isOk())
	                {
	                    allWaiting = allStopped = false;
	                }
	                else
	                {
	                    allWaiting = allOK = false;
	                    if(!exec.isStopped())
	                        allStopped = false;
	
	                    // Abort reasons after which the executor is restarted
	                    int abortReason = exec.getAbortReason();
	                    // Abort reasons 7, 3 and 4 restart the single executor reported by the
	                    // status. The reasons that fail the whole node are set in monitorExecutor.
	                    if(abortReason == 7 || abortReason == 3 || abortReason == 4)
	                    {
	                        int nodeIndex = exec.getNodeIndex();
	                        
	                        // If one node of a process has died, restart it
	                        if (this instanceof MultiNENode) {
	                        	((MultiNENode) this).assignJmxPort();
	                        }
	                        restartNode(nodeIndex);

                        	if(type.isReceiver())
	                        {
 	                           logger.finer("Restarted receiver node, updating the pid in the database.");
	                           try
	                           {
	                               TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
	                               // The cast assumes every receiver type node is a TransportNode.
	                               // The key is "remoteNodeID|nodeID", unlike the multi-NE key,
	                               // which is the node ID alone.
	                               TransportNode transportNode = (TransportNode) this;
	                               String host = transportNode.getHost();
	                               String key = "" + transportNode.getRemoteNodeID() + "|" + transportNode.getNodeID();
	                               int pid = transportNode.getPid();
	                               try
	                               {
	                                   logger.finest("Updating receiver with host " + host + ", key " + key + " and pid " + pid);
	                                   hostDao.updateTransportNodePid(host, key, pid);
	                                   transactionManager.commit(transaction);
	                               }
	                               catch (DaoException e)
	                               {
	                                   transactionManager.rollback(transaction);
	                                   logger.log(Level.WARNING, "Unable to update receiver pid to the database.", e);
	                               }
	                           }
	                           catch (TransactionException e)
	                           {
	                               logger.log(Level.WARNING, "Unable to update receiver pid to the database.", e);
	                           }
	                        } else if (this instanceof MultiNENode) {
	                        	logger.finer("Restarted " + name + " node, updating the pid in the database.");
	                        	logger.finer("Please check the JMX port for " + name + " node.");
	                        	int pid = ((MultiNENode) this).getPid();
	                        	try {
                                    TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
                                    String host = ((MultiNENode) this).getHost();
                                    String key = String.valueOf(((MultiNENode) this).getNodeID());
                                    
                                    try {
                                        hostDao.updateTransportNodePid(host, key, pid);
                                        transactionManager.commit(transaction);
                                    }
                                    catch (DaoException e) {
                                        transactionManager.rollback(transaction);
                                        logger.log(Level.WARNING, "Unable to update multiNE pid to the database.", e);
                                    }
	                            } catch (TransactionException e) {
	                                logger.log(Level.WARNING, "Unable to update multiNE pid to the database.", e);
                                }
	                        	
	                        	((MultiNENode) this).updatePidInAllocator(pid);
	                        }
	                    }
	                }
	            }
            } catch (NodeException e) {
            	// Any restart failure ends the status loop early. The remaining executors' flags
            	// are still applied from what was gathered so far.
            	logger.severe("Couldn't restart node " + name);
                eventLoader.addEvent(new ELMessage(e.getMsg(), "NODEMANAGER02030", name), 'W', new Date(), streamID, nodeID);
            	
            	if (this instanceof MultiNENode) {
                	((MultiNENode) this).deallocateJmxPort();
            	}
            }
            
            status.setStopped(allStopped);                
            status.setOk(allOK);
            status.setWaiting(allWaiting);

            // Auto-discard is disabled for nodes running several processes with scalability S
            status.setAutoDiscard(autoDiscardInput && (!"S".equals(scalability) || numberOfProcesses <= 1));

            // Writing trace log about the node status change
            if(allStopped)
            {
                traceLog.log("Node '" + name + "' (Node ID: " + nodeID + ") stopped successfully.", streamID, nodeID, "L");
            }
            if(allOK)
            {
                state = State.RUNNING;                
            }
            if(allWaiting)
                state = State.WAITING;
        }
        
        // Check if heartbeat warning is needed
        boolean showHeartbeatWarning = System.currentTimeMillis() - lastHeartbeatWarning > heartbeatWarningInterval;
        status.setShowHeartbeatWarning(showHeartbeatWarning);
        if (showHeartbeatWarning)
            lastHeartbeatWarning = System.currentTimeMillis();

        // Set node status 
        status.setStatus(state);
        return status;
    }

    /**
     * Monitors a single process executor
     * @param executor Process executor
     * @param status Node status
     */
    private void monitorExecutor(ProcessExecutor executor, NodeStatus status)
    {        
        // Executor state is a set of bit flags: 4 waiting, 2 running, 1 alive
        int executorState = executor.monitor();
        boolean waiting = (executorState & 4) != 0;
        boolean running = (executorState & 2) != 0;
        boolean alive = (executorState & 1) != 0;        
        
        NodeExecutorStatus executorStatus = new NodeExecutorStatus();
        executorStatus.setNodeIndex(executor.getNodeIndex());
        status.addNodeExecutorStatus(executorStatus);
        
        if(waiting)
        {
            executorStatus.setWaiting(true);
        }
        // Executor is running. Check the heartbeat.
        else if(alive && running) {
            // OK
            executorStatus.setOk(true);
        }
        else if(alive && !running && !heartbeatRestart) {
            // Heartbeat has expired, but don't restart - just report about it
            executorStatus.setHeartbeatNotUpdated(true);
            executorStatus.setLastHeartbeat(executor.getRealHeartbeat());
            logger.finer("Node was supposed to update its heartbeat at " + executor.getRealHeartbeat());
        }
        else if(executor.stopOK()) 
        {
            // Process has ended gracefully
            logger.finer("Process executor " + executor.getNodeIndex() + " has stopped gracefully.");
            executorStatus.setStopped(true);
        } 
        else
        {
            // Error occurred, check number of failures
            int failureLimit = autoDiscardInput && (!"S".equals(scalability) || numberOfProcesses <= 1) ? 3 : 2;
            // Transport nodes use a failure limit of zero
            if(type.isTransport())
            	failureLimit = 0;
            
            int reason = executor.abort(failureLimit);
            logger.finer("Process executor was failed for reason " + reason);
            executorStatus.setLastHeartbeat(executor.getRealHeartbeat());
            executorStatus.setAbortReason(reason);
            // Abort reasons after which the node is failed
            if(reason == 2 || reason == 1 || reason == 5 || reason == 6)
                state = State.FAILED;
        }
    }
    
    /**
     * Restarts one of the node's executors
     * @param nodeIndex Index of the executor to restart
     * @throws NodeException 
     */
    private synchronized void restartNode(int nodeIndex) throws NodeException
    {
        // Create the directory where node-specific files will be copied
        createDirectories();
        
        try
        {
            // Executor node indexes are 1-based (see createProcessExecutor), so index n is list
            // element n-1.
            ProcessExecutor executor = executors.get(nodeIndex-1);
            
            // Check the number of failures
            int numberOfFailures = executor.getNumberOfFailures();
            // The first failure restarts in DEBUG_NEXT unless debugNext is off. The second
            // restarts in DISCARD_NEXT. Later failures restart with no special mode.
            if(numberOfFailures == 1)
            {
                // 1st execution crash - run with DEBUG_NEXT
                if (debugNext) {
                    params.replace("SpecialMode", "DEBUG_NEXT");
                } else {
                    logger.log(Level.WARNING, "Node " + name + " DEBUG_NEXT Mode was turned off.");
                }
            }
            else if(numberOfFailures == 2)
            {
                // 2nd execution crash - run with DISCARD_NEXT
                params.replace("SpecialMode", "DISCARD_NEXT");
            }

            executor.restart(getRealPriority(attributes.getAttribute("Priority")));
        }
        catch(NodeException e)
        {
            for(int i = 0; i < numberOfProcesses; i++)
            {
                ProcessExecutor executor = executors.get(i);
                executor.terminate();
            }
            state = State.FAILED;
            throw e;
        }
        finally
        {
            // Remove the special mode
            params.remove("SpecialMode");
        }
    }   
    
    /**
     * Changes the number of executors for this node
     * @throws NodeException 
     */
    private synchronized void changeNodeCount() throws NodeException
    {
        // Update directories
        processNodeDirs.changeCount(numberOfProcesses);
        
        // Create new executors
        executors = new ArrayList<ProcessExecutor>();
        for(int i = 0; i < numberOfProcesses; i++)
            executors.add(createProcessExecutor(i + 1));
        setFiles();
        for(ProcessExecutor executor : executors)
            executor.setParameters();
    }
    
    /**
     * Creates a new process executor and sets its parameters
     * @param index Index of the executor
     * @return New process executor
     */
    private ProcessExecutor createProcessExecutor(int index)
    {
        ProcessExecutor processExecutor = processExecutorFactory.createProcessExecutor();
        processExecutor.setNode(this);
        processExecutor.setNodeID(nodeID);
        processExecutor.setName(name);
        processExecutor.setStreamID(streamID);
        processExecutor.setNodeBase(nodeBase);
        processExecutor.setMessages(messages);
        processExecutor.setNodeCount(numberOfProcesses);
        processExecutor.setNodeIndex(index);
        processExecutor.setParams(params);
        processExecutor.setProcessNodeDirs(processNodeDirs);
        processExecutor.setLibPathEntries(libPaths);
        processExecutor.setPerlPathEntries(perlPaths);
        processExecutor.setHeartbeatTolerance(heartbeatTolerance);
        processExecutor.setDebugNext(debugNext);
        return processExecutor;
    }

    /**
     * Starts the monitoring of a node which is already running (Node Manager's crash recovery)
     */
    public void crashRecovery()
    {
        // Start the monitoring of all the node's process executors
        for(int i = 0; i < numberOfProcesses; i++)
        {
            ProcessExecutor executor = executors.get(i);
            executor.crashRecovery();
        }
        
        createDirectories();
        processNodeDirs.setRunning(true);
        nodeInfo.setRunning(true);
        monitored = true;
    }
    
    /**
     * Compares node to an existing node instance
     * @param processNode Process node to compare with
     * @return 0 if the node properties are the same, 1 for a big change, 2 for a small change
     */
    public int compare(ProcessNode processNode)
    {
        // This just compares the nodes for linking purposes -the information normally stored
        // as part of the instantiation of the data structure should aready have been set
        // at replication
        ProcessNodeImpl node = (ProcessNodeImpl)processNode;
        
        int returnValue = 0;
        // Configuration, application, library, host, link or big parameter changes return 1.
        // Attribute or name changes return 2. Otherwise the parameter comparison result is
        // returned.
        if(cfgVersionID != node.cfgVersionID)
            return 1;
        if(appVersionID != node.appVersionID)
            return 1;
        if(!libVersionIDs.equals(node.libVersionIDs))
            return 1;
        if(!host.equals(node.host))
            return 1;        

        if(compareLinks(node) == 1)
            return 1;
        
        returnValue = params.compare(node.params);
        
        if(returnValue == 1)
            return 1;

        if(!attributes.equals(node.attributes))
            return 2;
        
        if(!name.equals(node.name))
            return 2;

        return returnValue;
    }
    
    /**
     * Returns true if both nodes have same the IDs
     * @param obj Object to compare with       
     * @return  true if both nodes have same the IDs
     */
    public boolean equals(Object obj)
    {
        // Equality uses nodeID only, and any other object type throws ClassCastException. hashCode
        // is not overridden alongside it.
        ProcessNodeImpl node = (ProcessNodeImpl)obj;
        return nodeID == node.nodeID;
    }
    
    /**
     * Creates all the directories needed by the node
     */
    public void createDirectories()
    {
        logger.finer("Creating directories for node " + name);
        processNodeDirs.createDirs();
    }
    
    /**
     * Deletes the node's linked directories (of type link tree)
     */
    public void deleteSymlinks()
    {
        logger.finer("Deleting symbolic link tree for node " + name);
        processNodeDirs.deleteSymlinks(streamName, name);
    }
    
    /**
     * Creates all the symbolic links tree needed by the node
     * @throws NodeException 
     */
    public void createSymlinks() throws NodeException
    {
        logger.finer("Creating symbolic link tree for node " + name);
        List<File> inDirs = new ArrayList<File>();
        for(Node inNode : getAllInNodes())
        {
            DirectoryNode node = (DirectoryNode)inNode;
            inDirs.add(node.getDirectory());
        }

        List<File> outDirs = new ArrayList<File>();
        for(int i = 0; i < outNodes.size(); i++)
        {
            DirectoryNode node = (DirectoryNode)outNodes.get(i);
            outDirs.add(node.getDirectory());
        }
        
        processNodeDirs.createSymlinks(streamName, name, inDirs, outDirs);
    }
    
    /**
     * Sets node's info files
     */
    protected void setFiles()
    {
        logger.finer("Setting files for node " + name);
        List<File> infoFiles = new ArrayList<File>();
        for(ProcessExecutor executor : executors)
        {
            executor.setFiles(streamName);
            infoFiles.add(executor.getInfoFile());
        }
        nodeInfo.setFiles(infoFiles);
    }
    
    /**
     * Sets common parameters needed by all executors of this node
     * @throws NodeException 
     */
    protected void setParameters() throws NodeException
    {
        logger.finer("Setting common parameters for node " + name);
        // Node directories
        params.add("DiscardedRecordsPath", processNodeDirs.getDiscardedDir().getAbsolutePath(), "                ", true);
        params.add("ApplicationFilePath", processNodeDirs.getBinDir().getAbsolutePath(), "                ", true);
        params.add("ReprocessingFilePath", processNodeDirs.getReprocessDir().getAbsolutePath(), "                ", true);
        
        // Node properties
        params.add("SourceId", sourceID, "                ", true);
        params.add("DestinationId", destinationID, "                ", true);
        params.add("NodeId", nodeID + "", "                ", true);
        params.add("NodeType", buildTypeString(type), "                ", true);
        params.add("ApplicationCommit", flags.applicationCommit() ? "1" : "0", "                ", true);
        params.add("ZeroThreshold", Integer.toString(getZeroThreshold()), "                ", true);
        
        setDirectoryParameters();
        setRejectedDirParameters();
        for(int i = 0; i < numberOfProcesses; i++)
        {
            ProcessExecutor executor = executors.get(i);
            executor.setParameters();
        }
    }
    
    private String buildTypeString(NodeType type)
    {
        StringBuilder strb = new StringBuilder();
        if (type.isCollector())
            strb.append("collector").append(',');
        if (type.isDistributor())
            strb.append("distributor").append(',');
        if (type.isStandalone())
            strb.append("standalone").append(',');
        if (type.isIntermediate())
            strb.append("intermediate").append(',');
        if (type.isDecoder())
            strb.append("decoder").append(',');
        if (type.isBusinessLogic())
            strb.append("businesslogic").append(',');
        if (type.isBlt())
            strb.append("blt").append(',');
        if (type.isEncoder())
            strb.append("encoder").append(',');
        if (type.isInterface())
            strb.append("interface");
        
        // Remove trailing comma
        if (strb.length() > 0 && strb.charAt(strb.length()-1) == ',')
            strb.deleteCharAt(strb.length()-1);
        return strb.toString();
    }
    
    private void setRejectedDirParameters() throws NodeException
    {
        for(NodeDir dir : processNodeDirs.getRejectedDirs())
        {
            params.add("RejectedDataPath", dir.getName() + ":" + dir.getDir().getAbsolutePath(), "                ", true);
        }
    }
    
    private void setDirectoryParameters() throws NodeException
    {
        if(!type.isSender())
        {
            // Add node-id specific output links first
            for (Node outNode : getOutNodes()) {
                DirectoryNode dirNode = (DirectoryNode) outNode;
                // Output links with copy number 0 are listed before copies, so their OutDataPath
                // entries come first.
                if (dirNode.getLinkCopyNumber() == 0) {
                    String value = createPathDescriptor(outNode, false);
                    params.add("OutDataPath", value, "                ", true);
                }
            }
            // Add other links
            for (Node outNode : getOutNodes()) {
                DirectoryNode dirNode = (DirectoryNode) outNode;
                if (dirNode.getLinkCopyNumber() != 0) {
                    String value = createPathDescriptor(outNode, false);
                    params.add("OutDataPath", value, "                ", true);
                }
            }
        }
            
        if (!type.isReceiver()) {
            List<Node> loopingLinks = getLoopingInNodes();
            for(Node inNode: getAllInNodes()) {
                boolean looping = false;
                if(loopingLinks.contains(inNode)) {
                    looping = true;
                }
                String value = createPathDescriptor(inNode, looping);
                params.add("InDataPath", value, "                ", true);
            }
        }
        
        // Add out link for encoder distributor audit
        boolean enableEncoderDistributorAudit = params.getApplicationParameterValue("EncoderDistributorAudit").trim().equals("1") && type.isEncoder() && type.isDistributor();
        if (enableEncoderDistributorAudit) {
            try {
                dataDirs.setStreamID(streamID);
                dataDirs.setLinkName(name);
                dataDirs.setWritingNodeID(nodeID);
                dataDirs.setLinkCopyNumber(0);
                dataDirs.init();
                StringBuilder strb = new StringBuilder();
                strb.append(ENC_DIST_AUDIT);
                strb.append(',');
                strb.append(DirectoryNode.LinkType.FILE.toString().toLowerCase());
                strb.append(':');
                strb.append(dataDirs.getDir().getAbsolutePath());
                dataDirs.createDir();
                params.add("OutDataPath", strb.toString(), "                ", true);
            } catch (DirectoryException e) {
                // A failure to create the audit directory is only logged. The node then runs
                // without that output link.
                logger.log(Level.SEVERE, "Unable to create audit output link for encoder distributor node: " + name, e);
            }
        }
        
        for(String removedLink : removedLinks)
        {
            // Removed links are passed as name:NULL after all real output links.
            params.add("OutDataPath", removedLink + ":NULL", "                ", true);
        }
    }
        
    private String createPathDescriptor(Node node, boolean looping) throws NodeException
    {   
        DirectoryNode dirNode = (DirectoryNode)node;        

        StringBuilder strb = new StringBuilder();
        strb.append(node.getName());
        strb.append(',');
        strb.append(dirNode.getLinkType().toString().toLowerCase());
        // The copy tag is never written for receivers.
        if (dirNode.getLinkCopyNumber() > 0 && !type.isReceiver()) {
            strb.append(',');
            strb.append("copy");
        }
        if(looping)
        {
            strb.append(',');
            strb.append("loop");
        }
        strb.append(':');
        strb.append(dirNode.getDirectory().getAbsolutePath());
        return strb.toString();
    }    
    
    /**
     * Creates a Process Node VO
     * @param streamVersionID Stream version ID
     * @param host Host
     * @return Process Node VO
     */
    public ExecNodeVO toExecNodeVO(long streamVersionID, String host)
    {
        ExecNodeVO execNodeVO = new ExecNodeVO();
        ExecNodeId execNodeId = new ExecNodeId();
        execNodeId.setHost(host);
        execNodeId.setNodeVersionId(nodeVersionID);
        execNodeId.setStreamVersionId(streamVersionID);
        execNodeVO.setId(execNodeId);
        execNodeVO.setStatus(state.toString());
        execNodeVO.setNodeExecId(executionID);
        execNodeVO.setExecNodeSettings(attributes.getAttributeVOs(host, streamVersionID, nodeVersionID));
        
        return execNodeVO;
    }
    
    /**
     * Creates the NodeLogVO for this node
     * @return NodeLogVO the node log VO
     */
    public NodeLogVO toNodeLogVO()
    {
        // Create process node log VO
        NodeLogVO nodeLogVO = new NodeLogVO();
        nodeLogVO.setStreamId(streamID);
        nodeLogVO.setNodeId(nodeID);
        nodeLogVO.setHost(host);
        nodeLogVO.setName(name);
        nodeLogVO.setActiveNode(true);
        nodeLogVO.setStatus(state.toString());
        nodeLogVO.setType(type.toDB());
        nodeLogVO.setMessage(nodeInfo.getMessage());
        nodeLogVO.setMessageKey(nodeInfo.getMessageKey());
        return nodeLogVO;
    }
    
    /**
     * Loads the required binaries of the node into its binary directory
     * @return Information about the loaded files
     * @throws NodeException 
     */
    public List<DBStruct> checkBinaries() throws NodeException
    {
        return nodeFileLoader.loadNodeFiles(nodeVersionID, processNodeDirs.getBinDir(), name);
    }
    
    /**
     * Writes a control message to all node's processes' control files
     * @param message Control message
     * @param masterOnly If signal only to the master executor
     * @throws NodeException 
     */
    protected void writeControlMessage(String message, boolean masterOnly) throws NodeException
    {
        if(masterOnly)
        {
            traceLog.log("Writing a control message '" + message + "' to the master node instance.", streamID, nodeID, "L");
            // Write the master executor
            ProcessExecutor executor = executors.get(0);
            ControlFiles controlFiles = executor.getControlFiles();
            if(controlFiles != null)
            {
                controlFiles.writeMessage(message);
                int processID = executor.getPid();
                // SIGUSR1 prompts the process to read the control file just written.
                Signal.signalName("SIGUSR1", processID);
                traceLog.log("Sent signal SIGUSR1 to UNIX PID " + processID + " for master node.", streamID, nodeID, "L");
            }
        }
        else
        {
            traceLog.log("Writing a control message '" + message + "' to all node instances.", streamID, nodeID, "L");
            // Write all the executors
            for(int i = 0; i < numberOfProcesses; i++)
            {
                ProcessExecutor executor = executors.get(i);
                ControlFiles controlFiles = executor.getControlFiles();
                if(controlFiles != null)
                {
                    controlFiles.writeMessage(message);
                    int processID = executor.getPid();
                    Signal.signalName("SIGUSR1", processID);
                    traceLog.log("Sent signal SIGUSR1 to UNIX PID " + processID + " for node instance.", streamID, nodeID, "L");
                }
            }
        }
    }
    
    private String getRealPriority(Attribute attr)
    {
        // A missing attribute, a null value or an unknown value maps to the default priority "6".
        // The scale runs from "0" (VERY_HIGH) to "12" (VERY_LOW).
        if(attr == null)
            return "6";
        String attrValue = attr.getValue();
        if(attrValue == null)
            return "6";
        if(attrValue.equals("VERY_LOW"))
            return "12";
        else if(attrValue.equals("LOW"))
            return "9";
        else if(attrValue.equals("HIGH"))
            return "3";
        else if(attrValue.equals("VERY_HIGH"))
            return "0";
        else
            return "6";
    }
    
    /**
     * Returns the list of output links associated with the node whose heartbeat
     * is expected in the ping file.
     * @return Output links associated with the node whose heartbeat is expected in the ping file
     */
    @Override
    public List<String> getPingOutputLinkList() {
       formPingOutputLinkList();
       return pingOutputLinkList;
    }
    
    /**
     * Creates a list containing all data output links with an associated heartbeat.
     * The list is rebuilt only when the parameter value has changed.
     */
    private void formPingOutputLinkList() {
        String links = params.getApplicationParameterValue("PingOutputLinks");
        // Compares references, not contents: the list is rebuilt only when the parameter lookup
        // returns a different String object, so an equal but newly built string still triggers a
        // rebuild.
        if (cachedPingOutputLinks != links) {
            cachedPingOutputLinks = links;
            pingOutputLinkList = listPingOutputLinks(cachedPingOutputLinks);
        }
    }

    private List<String> listPingOutputLinks(String pingOutputLinks)
    {
        return getWithoutEmptyValues(Arrays.asList(pingOutputLinks.split(",")));
    }
    
    /**
     * Creates a filtered list of items. Removes null or empty string items.
     * @param src Source list
     * @return List without null or empty items
     */
    private List<String> getWithoutEmptyValues(List<String> src)
    {
        List<String> list = new ArrayList<String>();
        for (String item: src)
        {
            if (item != null && item.length()>0)
                list.add(item);
        }
        return list;
    }
    
    public DataDirs getDataDirs() {
        return dataDirs;
    }

    public void setDataDirs(DataDirs dataDirs) {
        this.dataDirs = dataDirs;
    }
    
    public void setDebugNext(Object debugNext)
    {
        // Only "true" or "false" in any case is accepted. Null or any other value resets debugNext
        // to true.
        if(null != debugNext
                && (String.valueOf(debugNext).equalsIgnoreCase("true") || String.valueOf(
                        debugNext).equalsIgnoreCase("false")))
        {
            this.debugNext = Boolean.parseBoolean(String.valueOf(debugNext));
        }
        else
        {
            this.debugNext = true;
        }
    }
    
    public boolean isOnlineNode()
    {
        return onlineNode;
    }
    
    public void setOnlineNode(boolean onlineNode)
    {
        this.onlineNode = onlineNode;
    }
}
