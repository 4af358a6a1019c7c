/*
 * Composite key for EL_WORK_GROUP_PARAMS that pairs a group version id with a parameter name, with
 * the embedding entity supplying the column mapping. equals and hashCode cover both fields, so one
 * group version can hold many parameters but each name only once. Set both fields before using the
 * key in a hash-based collection.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Embedded id.
 * 
 * 
 */

@Embeddable
public class WorkGroupParamId implements Serializable {

    private long groupVersionId;
    private String parameter;
    
    public WorkGroupParamId() {
    }
    
    public WorkGroupParamId(long groupVersionId, String parameter) {
        this.groupVersionId = groupVersionId;
        this.parameter = parameter;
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
     * @return the parameter
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * @param parameter
     *            the parameter to set
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
    
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (!(other instanceof WorkGroupParamId))
            return false;
        WorkGroupParamId castOther = (WorkGroupParamId) other;

        // A null parameter equals only another null parameter. If exactly one side is null the
        // keys differ, and names are compared case-sensitively.
        return (this.getGroupVersionId() == castOther.getGroupVersionId() || Long.valueOf(this.getGroupVersionId()).equals(
                castOther.getGroupVersionId()))
                && (this.getParameter() == castOther.getParameter() || (this.getParameter() != null && castOther.getParameter() != null && this
                        .getParameter().equals(castOther.getParameter())));
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 37 * result + Long.valueOf(this.getGroupVersionId()).hashCode();
        // A null parameter adds 0, so (1, null) hashes to 37*(37*17+1) = 23310, which stays
        // consistent with equals treating two nulls as equal.
        result = 37 * result + (getParameter() == null ? 0 : this.getParameter().hashCode());
        return result;
    }
}
