/*
 * Carries a node version id and a list of NodeParam values. The no-argument constructor leaves
 * both null, and the list is stored and returned exactly as passed, without copying.
 */
package com.veldetia.eventlink.services.streams;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.id.NodeVersionId;

import java.util.List;

public class QuickChangeDto {
    private NodeVersionId nodeVersionId;
    private List<NodeParam> nodeParameters;
    
    public QuickChangeDto() {}

    public QuickChangeDto(NodeVersionId nodeVersionId, List<NodeParam> nodeParameters) {
        this.nodeVersionId = nodeVersionId;
        this.nodeParameters = nodeParameters;
    }

    public NodeVersionId getNodeVersionId() {
        return nodeVersionId;
    }

    public void setNodeVersionId(NodeVersionId nodeVersionId) {
        this.nodeVersionId = nodeVersionId;
    }

    public List<NodeParam> getNodeParameters() {
        return nodeParameters;
    }

    public void setNodeParameters(List<NodeParam> nodeParameters) {
        this.nodeParameters = nodeParameters;
    }
}
