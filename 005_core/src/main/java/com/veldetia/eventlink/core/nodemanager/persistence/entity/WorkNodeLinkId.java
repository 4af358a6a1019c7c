/*
 * Composite key for EL_WORK_NODE_LINKS rows, embedded in WorkNodeLink, which supplies the column
 * mapping. It combines a node version id, link name, writing node id and copy number. Its equals
 * and hashCode give Hibernate value-based identity across all four parts.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Serializable and compared by value, as JPA expects of an embeddable key.
 */
@Embeddable
public class WorkNodeLinkId implements Serializable
{
    private long nodeVersionId;

    private String linkName;

    private long writingNodeId;

    private int linkCopyNumber;

    public WorkNodeLinkId()
    {

    }

    public WorkNodeLinkId(long nodeVersionId, String linkName, long writingNodeId, int linkCopyNumber)
    {
        this.nodeVersionId = nodeVersionId;
        this.linkName = linkName;
        this.writingNodeId = writingNodeId;
        this.linkCopyNumber = linkCopyNumber;
    }

    public long getNodeVersionId()
    {
        return this.nodeVersionId;
    }

    public void setNodeVersionId(long nodeVersionId)
    {
        this.nodeVersionId = nodeVersionId;
    }

    public String getLinkName()
    {
        return this.linkName;
    }

    public void setLinkName(String linkName)
    {
        this.linkName = linkName;
    }

    public long getWritingNodeId()
    {
        return this.writingNodeId;
    }

    public void setWritingNodeId(long writingNodeId)
    {
        this.writingNodeId = writingNodeId;
    }

    public int getLinkCopyNumber()
    {
        return this.linkCopyNumber;
    }

    public void setLinkCopyNumber(int linkCopyNumber)
    {
        this.linkCopyNumber = linkCopyNumber;
    }

    /**
     * Two keys are equal only when all four parts match. The longs and the copy number compare by
     * value, and link names compare by String.equals. Two null names count as equal, while a null
     * on one side only does not.
     */
    public boolean equals(Object other)
    {
        if ((this == other))
        {
            return true;
        }
        if ((other == null))
        {
            return false;
        }
        if (!(other instanceof WorkNodeLinkId))
        {
            return false;
        }
        WorkNodeLinkId castOther = (WorkNodeLinkId) other;

        return ((this.getNodeVersionId() == castOther.getNodeVersionId()) || (this.getNodeVersionId() != 0 && castOther.getNodeVersionId() != 0 && this
                .getNodeVersionId() == castOther.getNodeVersionId()))
                && ((this.getLinkName() == castOther.getLinkName()) || (this.getLinkName() != null
                        && castOther.getLinkName() != null && this.getLinkName().equals(castOther.getLinkName())))
                && ((this.getWritingNodeId() == castOther.getWritingNodeId()) || (this.getWritingNodeId() != 0
                        && castOther.getWritingNodeId() != 0 && this.getWritingNodeId() == castOther.getWritingNodeId())) && (this
                .getLinkCopyNumber() == castOther.getLinkCopyNumber());
    }

    /**
     * Mixes the four parts in the same order equals checks them, so equal keys hash alike. For
     * example, ids 1 and 2 with a null name and copy number 3 give 17*37+1=630, then 23310, 862472
     * and finally 31911467.
     */
    public int hashCode()
    {
        int result = 17;

        result = 37 * result + Long.valueOf(this.getNodeVersionId()).hashCode();
        result = 37 * result + (getLinkName() == null ? 0 : this.getLinkName().hashCode());
        result = 37 * result + Long.valueOf(this.getWritingNodeId()).hashCode();
        result = 37 * result + this.getLinkCopyNumber();
        return result;
    }
}
