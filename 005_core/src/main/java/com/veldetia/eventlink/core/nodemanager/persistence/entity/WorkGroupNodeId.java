/*
 * Composite key for EL_WORK_GROUP_NODES that pairs a group version id with a node version id,
 * while the entity that embeds it sets the column mapping. equals and hashCode both work over the
 * two fields, so Hibernate can match rows by key value. Both fields should therefore be set before
 * the object is used as a key in a hash-based collection, since changing one later changes its
 * hash.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Embedded id. PK to the EL_WORK_GROUP_NODES table.
 * 
 * 
 */

@Embeddable
public class WorkGroupNodeId implements Serializable {
    private long groupVersionId;
    private long nodeVersionId;

    public WorkGroupNodeId() {
    }

    public WorkGroupNodeId(long groupVersionId, long nodeVersionId) {
        this.groupVersionId = groupVersionId;
        this.nodeVersionId = nodeVersionId;
    }

    /**
     * @return the groupVersionId
     */
    public long getGroupVersionId() {
        return groupVersionId;
    }

    /**
     * @param groupVersionId
     *            the groupVersionId to set
     */
    public void setGroupVersionId(long groupVersionId) {
        this.groupVersionId = groupVersionId;
    }

    /**
     * @return the nodeVersionId
     */
    public long getNodeversionId() {
        return nodeVersionId;
    }

    /**
     * @param nodeVersionId
     *            the nodeVersionId to set
     */
    public void setNodeVersionId(long nodeVersionId) {
        this.nodeVersionId = nodeVersionId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (!(other instanceof WorkGroupNodeId))
            return false;
        WorkGroupNodeId castOther = (WorkGroupNodeId) other;

        // Both halves must match, and the boxed comparison gives the same answer as ==. So ids (3,
        // 5) and (3, 5) are equal, while (3, 5) and (5, 3) are not.
        return (this.getGroupVersionId() == castOther.getGroupVersionId() || Long.valueOf(this.getGroupVersionId())
                .equals(castOther.getGroupVersionId()))
                && (this.getNodeversionId() == castOther.getNodeversionId() || Long.valueOf(this.getNodeversionId()).equals(
                        castOther.getNodeversionId()));
    }

    @Override
    public int hashCode() {
        // The two Long hashes are mixed in order: for (1, 2), 37*17+1 = 630, then 37*630+2 =
        // 23312.
        int result = 17;

        result = 37 * result + Long.valueOf(this.getGroupVersionId()).hashCode();
        result = 37 * result + Long.valueOf(this.getNodeversionId()).hashCode();
        return result;
    }

}
