/*
 * Carries one result row of Node.getSpecialLibraryUsage and turns the query's per-node-version 0/1
 * flags into booleans.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeVersionId;

public class NodeLibUsage
{
    private NodeVersionId nodeVersionId;
    private boolean usesTrs;
    private boolean usesLookup;

    /**
     * Any value above zero means the library kind is used. A null flag would throw
     * NullPointerException on unboxing.
     */
    public NodeLibUsage(Long nodeVersionId, Integer usesTrs, Integer usesLookup)
    {
        this.nodeVersionId = new NodeVersionId(nodeVersionId);
        this.usesTrs = usesTrs > 0;
        this.usesLookup = usesLookup > 0;
    }

    public NodeVersionId getNodeVersionId()
    {
        return nodeVersionId;
    }

    public boolean getUsesTrs()
    {
        return usesTrs;
    }

    public boolean getUsesLookup()
    {
        return usesLookup;
    }
}
