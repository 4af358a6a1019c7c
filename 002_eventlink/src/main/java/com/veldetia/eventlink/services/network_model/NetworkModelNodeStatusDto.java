/*
 * Describes one node of the network model. It holds group, stream and node ids with their version
 * ids and names, a collector flag and a NodeStatusEnum status. It also holds four text contents
 * (parameter-description XSD and XML, transfer-configuration XSD and protocol parameter
 * description) and lists of input and output NodeLinkDto links. The full constructor fills every
 * scalar field but not the links, which start as empty lists and are filled only through the link
 * setters. Equality and hash code rest on nodeId alone, so two instances for the same node are
 * equal whatever their version, status or links.
 */
package com.veldetia.eventlink.services.network_model;

import java.util.ArrayList;
import java.util.List;

public class NetworkModelNodeStatusDto {

    private boolean monitored;
    private Long groupId;
    private String groupName;
    private Long streamId;
    private Long streamVersionId;
    private String streamName;
    private Long nodeId;
    private Long nodeVersionId;
    private String nodeName;
    /**
     * Boolean field named isCollector, whose accessor pair is isCollector() and setCollector,
     * following the bean convention for booleans.
     */
    private boolean isCollector;
    private NodeStatusEnum nodeStatus;
    /**
     * The four content fields hold document text as strings; nothing here parses or validates
     * them.
     */
    private String paramDescXsdContent;
    private String paramDescXmlContent;
    private String transferConfXsdContent;
    private String protocolsParamDescriptionContent;
    /**
     * The link lists are created once and never replaced, because the setters copy into them. A
     * reference obtained from a getter therefore stays valid across setter calls.
     */
    private List<NodeLinkDto> inputLinks = new ArrayList<>();
    private List<NodeLinkDto> outputLinks = new ArrayList<>();

    /**
     * Leaves every field at its default: booleans false, references null and link lists empty.
     */
    public NetworkModelNodeStatusDto() {
        // NOP
    }

    /**
     * Assigns the fifteen scalar fields in parameter order; the input and output links stay empty.
     */
    public NetworkModelNodeStatusDto(boolean monitored,
                                     Long groupId,
                                     String groupName,
                                     Long streamId,
                                     Long streamVersionId,
                                     String streamName,
                                     Long nodeId,
                                     Long nodeVersionId,
                                     String nodeName,
                                     boolean isCollector,
                                     NodeStatusEnum nodeStatus,
                                     String paramDescXsdContent,
                                     String paramDescXmlContent,
                                     String transferConfXsdContent,
                                     String protocolsParamDescriptionContent) {
        this.monitored = monitored;
        this.groupId = groupId;
        this.groupName = groupName;
        this.streamId = streamId;
        this.streamVersionId = streamVersionId;
        this.streamName = streamName;
        this.nodeId = nodeId;
        this.nodeVersionId = nodeVersionId;
        this.nodeName = nodeName;
        this.isCollector = isCollector;
        this.nodeStatus = nodeStatus;
        this.paramDescXsdContent = paramDescXsdContent;
        this.paramDescXmlContent = paramDescXmlContent;
        this.transferConfXsdContent = transferConfXsdContent;
        this.protocolsParamDescriptionContent = protocolsParamDescriptionContent;
    }

    /**
     * Only nodeId feeds the hash, matching equals. A null nodeId gives 31 * 1 + 0 = 31, and nodeId
     * 5 gives 31 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
        return result;
    }

    /**
     * Requires exactly the same class, so an instance of a subclass never equals this one. Two
     * instances whose nodeId are both null are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NetworkModelNodeStatusDto other = (NetworkModelNodeStatusDto) obj;
        // Null-safe comparison of nodeId. All other fields, including nodeVersionId and the links,
        // are ignored, so a HashSet keeps one entry per nodeId.
        if (nodeId == null) {
            if (other.nodeId != null)
                return false;
        } else if (!nodeId.equals(other.nodeId))
            return false;
        return true;
    }

    public boolean isMonitored() {
        return monitored;
    }

    public void setMonitored(boolean monitored) {
        this.monitored = monitored;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getStreamId() {
        return streamId;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    public Long getStreamVersionId() {
        return streamVersionId;
    }

    public void setStreamVersionId(Long streamVersionId) {
        this.streamVersionId = streamVersionId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getNodeVersionId() {
        return nodeVersionId;
    }

    public void setNodeVersionId(Long nodeVersionId) {
        this.nodeVersionId = nodeVersionId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public boolean isCollector() {
        return isCollector;
    }

    public void setCollector(boolean isCollector) {
        this.isCollector = isCollector;
    }

    public NodeStatusEnum getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(NodeStatusEnum nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public String getParamDescXsdContent() {
        return paramDescXsdContent;
    }

    public void setParamDescXsdContent(String paramDescXsdContent) {
        this.paramDescXsdContent = paramDescXsdContent;
    }

    public String getParamDescXmlContent() {
        return paramDescXmlContent;
    }

    public void setParamDescXmlContent(String paramDescXmlContent) {
        this.paramDescXmlContent = paramDescXmlContent;
    }

    public String getTransferConfXsdContent() {
        return transferConfXsdContent;
    }

    public void setTransferConfXsdContent(String transferConfXsdContent) {
        this.transferConfXsdContent = transferConfXsdContent;
    }

    public String getProtocolsParamDescriptionContent() {
        return protocolsParamDescriptionContent;
    }

    public void setProtocolsParamDescriptionContent(String protocolsParamDescriptionContent) {
        this.protocolsParamDescriptionContent = protocolsParamDescriptionContent;
    }

    /**
     * Returns the live list, so callers can add or remove links directly.
     */
    public List<NodeLinkDto> getInputLinks() {
        return inputLinks;
    }

    /**
     * Copies the elements of the given list rather than keeping the list itself. A null argument
     * makes addAll throw NullPointerException, after the old contents have already been cleared.
     */
    public void setInputLinks(List<NodeLinkDto> inputLinks) {
        this.inputLinks.clear();
        this.inputLinks.addAll(inputLinks);
    }

    public List<NodeLinkDto> getOutputLinks() {
        return outputLinks;
    }

    /**
     * Uses the same copy behaviour as setInputLinks, applied to outputLinks.
     */
    public void setOutputLinks(List<NodeLinkDto> outputLinks) {
        this.outputLinks.clear();
        this.outputLinks.addAll(outputLinks);
    }
}
