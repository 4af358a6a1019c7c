/*
 * Describes one node of a stream as a Jackson-mapped bean. It holds identity and version ids,
 * config and application names and versions, host, source and destination ids, output links,
 * parameters and library references. It also holds scalability settings, node types, visual type
 * and state. The node type set is exposed twice: getNodeType and setNodeType work on a NodeTypes
 * object, while getTypes and setTypes present the same set as type-name strings and rebuild the
 * NodeTypes object on write. The nested Lib class pairs a library name with a version and sorts by
 * name.
 */
package com.veldetia.eventlink.core.tools.dto;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.id.AppVersionId;
import com.veldetia.eventlink.id.CfgVersionId;
import com.veldetia.eventlink.id.LibraryVersionId;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.NodeVersionId;
import com.veldetia.eventlink.services.streams.NodeState;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedNodeDto {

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
    private List<LinkDto> outputLinks;
    private List<NodeParam> params;
    private List<LibraryVersionId> libraryVersions;
    /**
     * The other list fields start null, but this one starts as the shared immutable empty list, so
     * adding to it throws UnsupportedOperationException; replace it through setLibraries instead.
     */
    private List<Lib> libraries = Collections.emptyList();
    private String scalability;
    private String scalabilityHashFields;
    private NodeTypes nodeType;
    private NodeVisualType visualType;

    /**
     * Both start unset, as null and false, and change only through their setters; nothing else in
     * this class reads them.
     */
    private NodeVersionId originalNodeVersionId;
    private boolean originalNodeFromWorkspace = false;

    private NodeState status;

    public LinkedNodeDto() {
    }

    /**
     * Sets only the fields passed in. cfgName, cfgVersion, appName, appVersion, status,
     * originalNodeVersionId and libraries keep their defaults and are filled only through setters.
     */
    public LinkedNodeDto(String name, NodeId nodeId, NodeVersionId nodeVersionId, CfgVersionId configVersionId, AppVersionId appVersionId, List<LinkDto> outputLinks, List<NodeParam> params, String sourceId,
            String destinationId, List<LibraryVersionId> libraryVersions, String host, String scalability, String scalabilityHashFields,
            NodeTypes nodeType, NodeVisualType visualType) {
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
    }

    public String getName() {
        return name;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public NodeVersionId getNodeVersionId() {
        return nodeVersionId;
    }

    public CfgVersionId getConfigVersionId() {
        return configVersionId;
    }

    public List<LinkDto> getOutputLinks() {
        return outputLinks;
    }

    public List<NodeParam> getParams() {
        return params;
    }

    public List<LibraryVersionId> getLibraryVersions() {
        return libraryVersions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeId(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeVersionId(NodeVersionId nodeVersionId) {
        this.nodeVersionId = nodeVersionId;
    }

    public void setConfigVersionId(CfgVersionId configVersionId) {
        this.configVersionId = configVersionId;
    }

    public void setOutputLinks(List<LinkDto> outputLinks) {
        this.outputLinks = outputLinks;
    }

    public void setParams(List<NodeParam> params) {
        this.params = params;
    }

    public void setLibraryVersions(List<LibraryVersionId> libraryVersions) {
        this.libraryVersions = libraryVersions;
    }

    public AppVersionId getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(AppVersionId appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getScalability() {
        return scalability;
    }

    public void setScalability(String scalability) {
        this.scalability = scalability;
    }

    public String getScalabilityHashFields() {
        return scalabilityHashFields;
    }

    public void setScalabilityHashFields(String scalabilityHashFields) {
        this.scalabilityHashFields = scalabilityHashFields;
    }

    /**
     * A null nodeType is reported as NodeTypes.NONE, so getTypes and getInput work on NONE rather
     * than on null.
     */
    public NodeTypes getNodeType() {
        return (nodeType != null) ? nodeType : NodeTypes.NONE;
    }

    public void setNodeType(NodeTypes type) {
        nodeType = type;
    }

    /**
     * Derived from getNodeType(). Under Jackson's default bean rules, this and setTypes form a
     * "types" property that carries the type set as strings.
     */
    public List<String> getTypes() {
        return getNodeType().getTypeIds();
    }

    /**
     * A null list yields an empty type set rather than null, and so does an empty list. Otherwise
     * each string must be an exact NodeTypes.NodeType constant name: Enum.valueOf throws
     * IllegalArgumentException for any other string and NullPointerException for a null element.
     * In that case nodeType is left unchanged, because it is assigned only after the loop. Names
     * are folded one at a time with NodeTypes.merge, starting from an empty set; for example,
     * ["INTERFACE"] becomes the merge of the empty set with NodeTypes(INTERFACE).
     */
    public void setTypes(List<String> types) {
        if (types == null) {
            nodeType = new NodeTypes(EnumSet.noneOf(NodeTypes.NodeType.class));
            return;
        }

        NodeTypes newTypes = new NodeTypes(EnumSet.noneOf(NodeTypes.NodeType.class));
        for (String type : types) {
            NodeTypes.NodeType newType = NodeTypes.NodeType.valueOf(type);
            newTypes = NodeTypes.merge(newTypes, new NodeTypes(newType));
        }
        nodeType = newTypes;
    }

    /**
     * Read-only derived value: whether the current type set allows input, as
     * NodeTypes.canHaveInput reports it, with NONE used when no type is set.
     */
    public boolean getInput() {
        return getNodeType().canHaveInput();
    }

    public NodeVisualType getVisualType() {
        return visualType;
    }

    public String getCfgName() {
        return cfgName;
    }

    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    public String getCfgVersion() {
        return cfgVersion;
    }

    public void setCfgVersion(String cfgVersion) {
        this.cfgVersion = cfgVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Returns the stored list itself, so while it is still the default it cannot be modified
     * through this reference.
     */
    public List<Lib> getLibraries() {
        return libraries;
    }

    public void setLibraries(List<Lib> libraries) {
        this.libraries = libraries;
    }

    public NodeVersionId getOriginalNodeVersionId() {
        return originalNodeVersionId;
    }

    public void setOriginalNodeVersionId(NodeVersionId originalNodeVersionId) {
        this.originalNodeVersionId = originalNodeVersionId;
    }

    public boolean isOriginalNodeFromWorkspace() {
        return originalNodeFromWorkspace;
    }

    public void setOriginalNodeFromWorkspace(boolean originalNodeFromWorkspace) {
        this.originalNodeFromWorkspace = originalNodeFromWorkspace;
    }

    public NodeState getStatus() {
        return status;
    }

    public void setStatus(NodeState status) {
        this.status = status;
    }

    /**
     * Prints only the name, ids, links, params and library versions; host, types, config and app
     * names, libraries and status are left out.
     */
    @Override
    public String toString() {
        return "LinkedNode [name=" + name + ", nodeId=" + nodeId + ", nodeVersionId=" + nodeVersionId + ", configVersionId=" + configVersionId + ", appVersionId=" + appVersionId + ", outputLinks="
                + outputLinks + ", params=" + params + ", libraryVersions=" + libraryVersions + "]";
    }

    /**
     * Library name and version pair; the no-argument constructor leaves both null until the
     * setters run.
     */
    public static class Lib implements Comparable<Lib> {
        private String name;
        private String version;

        public Lib() {
        }

        public Lib(String name, String version) {
            super();
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Orders by name alone, using case-sensitive String.compareTo, so entries that differ only
         * in version compare as 0. A null name on either side throws NullPointerException.
         */
        @Override
        public int compareTo(Lib o) {
            return this.name.compareTo(o.name);
        }
    }
}
