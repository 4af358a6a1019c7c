/*
 * Composite key for EL_WORK_LIBS_IN_NODES that pairs a node version id with a library version id,
 * with the embedding entity supplying the column mapping. equals and hashCode over both long
 * fields let Hibernate identify rows by value. Both fields should therefore be set before the key
 * goes into a hash-based collection, since later changes alter its hash.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Embedded id. PK to the EL_WORK_LIBS_IN_NODES table.
 * 
 * 
 */

@Embeddable
public class WorkLibsInNodeId implements Serializable {
    private long nodeVersionId;
    private long libVersionId;

    public WorkLibsInNodeId() {
    }

    public WorkLibsInNodeId(long nodeVersionId, long libVersionId) {
        this.nodeVersionId = nodeVersionId;
        this.libVersionId = libVersionId;
    }

    /**
     * @return the nodeVersionId
     */
    public long getNodeVersionId() {
        return nodeVersionId;
    }

    /**
     * @param nodeVersionId
     *            the nodeVersionId to set
     */
    public void setNodeVersionId(long nodeVersionId) {
        this.nodeVersionId = nodeVersionId;
    }

    /**
     * @return the libVersionId
     */
    public long getLibVersionId() {
        return libVersionId;
    }

    /**
     * @param libVersionId
     *            the libVersionId to set
     */
    public void setLibVersionId(long libVersionId) {
        this.libVersionId = libVersionId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (!(other instanceof WorkLibsInNodeId))
            return false;
        WorkLibsInNodeId castOther = (WorkLibsInNodeId) other;

        // Both ids must match, and the boxed check gives the same result as ==. So (node 4, lib 9)
        // differs from (node 9, lib 4).
        return (this.getNodeVersionId() == castOther.getNodeVersionId() || Long.valueOf(this.getNodeVersionId()).equals(
                castOther.getNodeVersionId()))
                && (this.getLibVersionId() == castOther.getLibVersionId() || Long.valueOf(this.getLibVersionId()).equals(
                        castOther.getLibVersionId()));
    }

    @Override
    public int hashCode() {
        // The order of the fields matters: for node 4 and lib 9, 37*17+4 = 633, then 37*633+9 =
        // 23430.
        int result = 17;

        result = 37 * result + Long.valueOf(this.getNodeVersionId()).hashCode();
        result = 37 * result + Long.valueOf(this.getLibVersionId()).hashCode();
        return result;
    }
}
