/*
 * Carries one stream node as a mutable bean: its identity (node, version, config, app and remote
 * ids), its configuration and application names and versions, library references, parameters,
 * outgoing links, scaling settings, type flags, scheduling state and network-model data. Jackson
 * maps it through its getter and setter pairs, and the class-level annotation makes it skip JSON
 * properties that have no matching member instead of failing. Most members just store and return a
 * field. The logic sits in type handling (getNodeType, setTypes, getInput) and in the lookups
 * findParam and findOutputLink.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.common.NodeTypes.NodeType;
import com.veldetia.eventlink.common.Parameter;
import com.veldetia.eventlink.common.Scalability;
import com.veldetia.eventlink.id.AppVersionId;
import com.veldetia.eventlink.id.CfgVersionId;
import com.veldetia.eventlink.id.LibraryVersionId;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.NodeVersionId;
import com.veldetia.eventlink.services.network_model.NetworkModelGraphEntryDto;
import com.veldetia.eventlink.services.network_model.TransformedXmlFiles;
import com.veldetia.eventlink.services.network_model.WorkerDefinitionDto;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedNode
{
    
    /**
     * Name and version pair for a library used by the node. Its natural order compares names only,
     * so two entries with the same name and different versions sort as equal, and a sorted set
     * keeps just one of them.
     */
    public static class Lib implements Comparable<Lib>
    {
        private String name;
        private String version;

        protected Lib() {}
        
        public Lib(String name, String version)
        {
            this.name = name;
            this.version = version;
        }
        
        public String getName()
        {
            return name;
        }

        public String getVersion()
        {
            return version;
        }

        @Override
        public int compareTo(Lib o)
        {
            // String.compareTo is case-sensitive and compares by character code, so "Zeta" sorts
            // before "alpha" because upper-case letters have lower code points.
            return name.compareTo(o.name);
        }
        
        
    }

    private String name;

    private NodeId nodeId;

    private NodeVersionId nodeVersionId;

    private CfgVersionId configVersionId;

    private String cfgName;

    private String cfgVersion;

    private AppVersionId appVersionId;

    private String appName;

    private String appVersion;

    private String host;

    private String sourceId;

    private String destinationId;

    /**
     * Starts as the shared immutable empty list, which can be read but throws
     * UnsupportedOperationException on add. Callers must replace it through setOutputLinks before
     * adding links.
     */
    private List<Link> outputLinks = Collections.emptyList();

    /**
     * Same immutable empty default as outputLinks, replaced only through setParams or the
     * constructor.
     */
    private List<NodeParam> params = Collections.emptyList();

    /**
     * Same immutable empty default, replaced through setLibraryVersions or the constructor.
     */
    private List<LibraryVersionId> libraryVersions = Collections.emptyList();

    /**
     * Same immutable empty default, replaced through setLibraries.
     */
    private List<Lib> libraries = Collections.emptyList();
    
    private Scalability scalability;

    private String scalabilityHashFields;

    /**
     * May be null. getNodeType substitutes NodeTypes.NONE, while setTypes always leaves a non-null
     * value here.
     */
    private NodeTypes nodeType;

    private NodeVisualType visualType;

    private NodeVersionId originalNodeVersionId;

    private boolean originalNodeFromWorkspace = false;
    
    /**
     * Same immutable empty default as the other list fields.
     */
    private List<String> rejectedStorages = Collections.emptyList();
    
    private NodeId remoteNodeId;

    /**
     * Unlike the list fields above, this starts as null rather than empty.
     */
    private List<WorkerDefinitionDto> networkModelWorkersDefinition;
        
    private NodeState status;

    private String description;

    private Date nextSchedule;

    private Date lastModified;

    private NodeSettingsDto nodeSettings;

    private boolean schedulable;

    private ScheduleConfigDto scheduleConfig;

    private Date lastExecutionTime;

    private Date lastStartTime;
    
    private boolean usesInMemoryData;

    private boolean multiNe;

    /**
     * Starts as null, as does transformedXmlFiles below.
     */
    private List<NetworkModelGraphEntryDto> networkModel;

    private TransformedXmlFiles transformedXmlFiles;


    public LinkedNode()
    {
    }

    /**
     * Stores every argument as given, lists included, without copying. A null list argument
     * replaces the empty-list default. Fields not in the parameter list (config and app names and
     * versions, libraries, status, scheduling data, network model) stay at their defaults.
     */
    public LinkedNode(String name, NodeId nodeId, NodeVersionId nodeVersionId, CfgVersionId configVersionId,
                      AppVersionId appVersionId, List<Link> outputLinks, List<NodeParam> params,
                      String sourceId, String destinationId, List<LibraryVersionId> libraryVersions,
                      String host, Scalability scalability, String scalabilityHashFields,
                      NodeTypes nodeType, NodeVisualType visualType, Date lastModified, NodeId remoteNodeId)
    {
        super();
        this.name = name;
        this.nodeId = nodeId;
        this.nodeVersionId = nodeVersionId;
        this.configVersionId = configVersionId;
        this.appVersionId = appVersionId;
        this.outputLinks = outputLinks;
        this.params = params;
        this.sourceId = sourceId;
        this.destinationId = destinationId;
        this.libraryVersions = libraryVersions;
        this.host = host;
        this.scalability = scalability;
        this.scalabilityHashFields = scalabilityHashFields;
        this.nodeType = nodeType;
        this.visualType = visualType;
        this.lastModified = lastModified;
        this.remoteNodeId = remoteNodeId;
    }

    public String getName()
    {
        return name;
    }

    public NodeId getNodeId()
    {
        return nodeId;
    }

    public NodeVersionId getNodeVersionId()
    {
        return nodeVersionId;
    }

    public CfgVersionId getConfigVersionId()
    {
        return configVersionId;
    }

    public List<Link> getOutputLinks()
    {
        return outputLinks;
    }

    public List<NodeParam> getParams()
    {
        return params;
    }

    public List<LibraryVersionId> getLibraryVersions()
    {
        return libraryVersions;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNodeId(NodeId nodeId)
    {
        this.nodeId = nodeId;
    }

    public void setNodeVersionId(NodeVersionId nodeVersionId)
    {
        this.nodeVersionId = nodeVersionId;
    }

    public void setConfigVersionId(CfgVersionId configVersionId)
    {
        this.configVersionId = configVersionId;
    }

    public void setOutputLinks(List<Link> outputLinks)
    {
        // Stores the caller's list itself, so later changes made through either reference are
        // visible in both.
        this.outputLinks = outputLinks;
    }

    public void setParams(List<NodeParam> params)
    {
        this.params = params;
    }

    public void setLibraryVersions(List<LibraryVersionId> libVers)
    {
        this.libraryVersions = libVers;
    }

    public AppVersionId getAppVersionId()
    {
        return appVersionId;
    }

    public void setAppVersionId(AppVersionId appVersionId)
    {
        this.appVersionId = appVersionId;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public String getDestinationId()
    {
        return destinationId;
    }

    public void setDestinationId(String destinationId)
    {
        this.destinationId = destinationId;
    }

    public Scalability getScalability()
    {
        return scalability;
    }

    public void setScalability(Scalability scalability)
    {
        this.scalability = scalability;
    }

    public String getScalabilityHashFields()
    {
        return scalabilityHashFields;
    }

    public void setScalabilityHashFields(String scalabilityHashFields)
    {
        this.scalabilityHashFields = scalabilityHashFields;
    }

    public NodeTypes getNodeType()
    {
        // A null field is reported as NodeTypes.NONE, so callers of this getter never receive
        // null.
        return nodeType != null ? nodeType : NodeTypes.NONE;
    }

    public void setNodeType(NodeTypes type)
    {
        this.nodeType = type;
    }

    /**
     * Reads the field directly, unlike getNodeType. It therefore depends on a type having been set
     * through setNodeType, setTypes or the constructor.
     */
    public List<String> getTypes()
    {
        return nodeType.getTypeIds();
    }

    /**
     * Under Jackson bean naming, this getter and setter pair forms a "types" property holding a
     * list of enum constant names.
     */
    public void setTypes(List<String> types)
    {
        // Null input yields an empty type set rather than a null field.
        if (types == null)
        {
            nodeType = new NodeTypes(EnumSet.noneOf(NodeType.class));
            return;
        }
        
        // Starts from an empty set and merges in one single-type NodeTypes per name, so the result
        // combines all listed types. An empty list gives the same empty set as null.
        NodeTypes newTypes = new NodeTypes(EnumSet.noneOf(NodeType.class));
        for (String type : types)
        {
            // Enum valueOf needs the exact constant name and throws IllegalArgumentException for
            // any other string. The field keeps its old value in that case, because it is only
            // assigned after the loop.
            NodeType newType = NodeType.valueOf(type);
            newTypes = NodeTypes.merge(newTypes, new NodeTypes(newType));
        }
        
        nodeType = newTypes;
    }

    /**
     * Appears as a boolean "input" property under bean naming. It answers from the type set
     * whether the node can receive input, and it needs a non-null type just as getTypes does.
     */
    public boolean getInput()
    {
        return nodeType.canHaveInput();
    }

    public NodeVisualType getVisualType()
    {
        return visualType;
    }

    public String getCfgName()
    {
        return cfgName;
    }

    public void setCfgName(String cfgName)
    {
        this.cfgName = cfgName;
    }

    public String getCfgVersion()
    {
        return cfgVersion;
    }

    public void setCfgVersion(String cfgVersion)
    {
        this.cfgVersion = cfgVersion;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public List<Lib> getLibraries()
    {
        return libraries;
    }

    public void setLibraries(List<Lib> libraries)
    {
        this.libraries = libraries;
    }

    public NodeVersionId getOriginalNodeVersionId()
    {
        return originalNodeVersionId;
    }

    /**
     * Sets the ID of the node version the node's components were originally referenced from.
     */
    public void setOriginalNodeVersionId(NodeVersionId originalNodeVersionId)
    {
        this.originalNodeVersionId = originalNodeVersionId;
    }

    /**
     * Indicates if some of the node's components are referenced from a workspace version.
     */
    public boolean isOriginalNodeFromWorkspace()
    {
        return originalNodeFromWorkspace;
    }

    public void setOriginalNodeFromWorkspace(boolean originalNodeFromWorkspace)
    {
        this.originalNodeFromWorkspace = originalNodeFromWorkspace;
    }

    public NodeState getStatus()
    {
        return status;
    }

    public void setStatus(NodeState status)
    {
        this.status = status;
    }

    /**
     * Delegates the lookup to Parameter.findByName over the current parameter list. The result
     * when nothing matches is decided there.
     */
    public NodeParam findParam(String paramName)
    {
        return Parameter.findByName(getParams(), paramName);
    }

    public Date getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public NodeId getRemoteNodeId()
    {
        return remoteNodeId;
    }

    public void setRemoteNodeId(NodeId remoteNodeId)
    {
        this.remoteNodeId = remoteNodeId;
    }

    public void setVisualType(NodeVisualType visualType)
    {
        this.visualType = visualType;
    }

    /**
     * Writes the same nextSchedule field as setNextScheduleTime, so either name has the same
     * effect.
     */
    public void setNextSchedule(Date time)
    {
        this.nextSchedule = time;
    }

    @Override
    public String toString()
    {
        // Lists only identity, links, params and library versions. Host, types, scheduling and
        // network-model fields are left out.
        return "LinkedNode [name=" + name + ", nodeId=" + nodeId + ", nodeVersionId=" + nodeVersionId + ", configVersionId="
               + configVersionId + ", appVersionId=" + appVersionId + ", outputLinks=" + outputLinks + ", params=" + params
               + ", libraryVersions=" + libraryVersions + "]";
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Same effect as setNextSchedule: both assign nextSchedule.
     */
    public void setNextScheduleTime(Date time)
    {
        this.nextSchedule = time;
    }

    public Date getNextSchedule()
    {
        return nextSchedule;
    }

    public void setNodeSettings(NodeSettingsDto nodeSettings)
    {
        this.nodeSettings = nodeSettings;
    }

    public NodeSettingsDto getNodeSettings()
    {
        return nodeSettings;
    }

    public boolean isSchedulable()
    {
        return this.schedulable;
    }

    public void setSchedulable(boolean schedulable)
    {
        this.schedulable = schedulable;
    }

    public void setScheduleConfig(ScheduleConfigDto scheduleConfig)
    {
        this.scheduleConfig = scheduleConfig;
    }

    public ScheduleConfigDto getScheduleConfig()
    {
        return scheduleConfig;
    }

    public void setLastExecutionTime(Date time)
    {
        this.lastExecutionTime = time;
    }

    public Date getLastExecutionTime()
    {
        return lastExecutionTime;
    }

    public Date getLastStartTime()
    {
        return lastStartTime;
    }

    public void setLastStartTime(Date lastStartTime)
    {
        this.lastStartTime = lastStartTime;
    }

    public List<String> getRejectedStorages()
    {
        return rejectedStorages;
    }

    public void setRejectedStorages(List<String> rejectedStorages)
    {
        this.rejectedStorages = rejectedStorages;
    }

    public void setUsesInMemoryData(boolean usesTrs)
    {
        this.usesInMemoryData = usesTrs;
    }

    public boolean isUsesInMemoryData()
    {
        return usesInMemoryData;
    }

    /**
     * Returns the first output link whose name equals linkName, or null when none does. Links
     * without a name are skipped, and a null linkName never matches.
     */
    public Link findOutputLink(String linkName)
    {
        // With the default empty list the loop body never runs and the method returns null.
        for (Link link : outputLinks)
        {
            if (link.getName() != null && link.getName().equals(linkName))
            {
                return link;
            }
        }

        return null;
    }

    public boolean isMultiNe()
    {
        return multiNe;
    }

    public void setMultiNe(boolean multiNe)
    {
        this.multiNe = multiNe;
    }

    public List<NetworkModelGraphEntryDto> getNetworkModel()
    {
        return networkModel;
    }

    public void setNetworkModel(List<NetworkModelGraphEntryDto> networkModel)
    {
        this.networkModel = networkModel;
    }

    public List<WorkerDefinitionDto> getNetworkModelWorkersDefinition()
    {
        return networkModelWorkersDefinition;
    }

    public void setNetworkModelWorkersDefinition(List<WorkerDefinitionDto> networkModelWorkersDefinition)
    {
        this.networkModelWorkersDefinition = networkModelWorkersDefinition;
    }

    public TransformedXmlFiles getTransformedXmlFiles()
    {
        return transformedXmlFiles;
    }

    public void setTransformedXmlFiles(TransformedXmlFiles transformedXmlFiles)
    {
        this.transformedXmlFiles = transformedXmlFiles;
    }
}
