/*
 * Defines one worker by its connection point, node id and worker id. It also holds its input links
 * as NodeLinkDto objects, its output links as strings and its parameter list. The three-argument
 * constructor fills only the identity fields. The lists stay null until their setters store the
 * caller's lists by reference.
 */
package com.veldetia.eventlink.services.network_model;

import com.veldetia.eventlink.id.ConnectionPointId;

import java.util.List;

public class WorkerDefinitionDto {
    private ConnectionPointId connPointId;
    /**
     * Primitive, so an instance built by the empty constructor reports node id 0.
     */
    private long nodeId;

    private String workerId = null;
    /**
     * Input links carry full NodeLinkDto detail, while output links are only strings; both start
     * as null rather than empty.
     */
    private List<NodeLinkDto> inputLinks = null;
    private List<String> outputLinks = null;
    private List<ConnParamMetaDto> parameters = null;

    public WorkerDefinitionDto() {
        /* empty constructor */
    }

    public WorkerDefinitionDto(ConnectionPointId connPointId, long nodeId, String workerId) {
        this.connPointId = connPointId;
        this.nodeId = nodeId;
        this.workerId = workerId;
    }

    public ConnectionPointId getConnPointId() {
        return connPointId;
    }
    public void setConnPointId(ConnectionPointId connPointId) {
        this.connPointId = connPointId;
    }
    public long getNodeId() {
        return nodeId;
    }
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public List<NodeLinkDto> getInputLinks() {
        return this.inputLinks;
    }
    public void setInputLinks(List<NodeLinkDto> linkList) {
        this.inputLinks = linkList;
    }

    public List<String> getOutputLinks() {
        return this.outputLinks;
    }
    public void setOutputLinks(List<String> linkList) {
        this.outputLinks = linkList;
    }
    public List<ConnParamMetaDto> getParameters() {
        return parameters;
    }
    public void setParameters(List<ConnParamMetaDto> parameters) {
        this.parameters = parameters;
    }
}
