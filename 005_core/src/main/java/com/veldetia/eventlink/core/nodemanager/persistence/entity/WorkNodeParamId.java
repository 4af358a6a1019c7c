/*
 * Two-part key, node version id plus parameter name, embedded in WorkNodeParam, which maps its
 * columns. Its equals and hashCode give the key value identity.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class WorkNodeParamId implements Serializable
{
    private long nodeVersionId;

    private String parameter;

    public WorkNodeParamId()
    {

    }

    public WorkNodeParamId(long nodeVersionId, String parameter)
    {
        this.nodeVersionId = nodeVersionId;
        this.parameter = parameter;
    }

    public long getNodeVersionId()
    {
        return this.nodeVersionId;
    }

    public void setNodeVersionId(long nodeVersionId)
    {
        this.nodeVersionId = nodeVersionId;
    }

    public String getParameter()
    {
        return this.parameter;
    }

    public void setParameter(String parameter)
    {
        this.parameter = parameter;
    }

    /**
     * Equal when the ids match and the names are either both null or equal by String.equals. A
     * null name on one side only gives false.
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
        if (!(other instanceof WorkNodeParamId))
        {
            return false;
        }
        WorkNodeParamId castOther = (WorkNodeParamId) other;

        return ((this.getNodeVersionId() == castOther.getNodeVersionId()) || (this.getNodeVersionId() != 0 && castOther.getNodeVersionId() != 0 && this
                .getNodeVersionId() == castOther.getNodeVersionId()))
                && ((this.getParameter() == castOther.getParameter()) || (this.getParameter() != null && this.getParameter().equals(castOther.getParameter())));
    }

    /**
     * Combines the same two parts that equals checks. For example, id 5 with a null name gives
     * 17*37+5=634, then 634*37=23458.
     */
    public int hashCode()
    {
        int result = 17;

        result = 37 * result + Long.valueOf(this.getNodeVersionId()).hashCode();
        result = 37 * result + (getParameter() == null ? 0 : this.getParameter().hashCode());
        return result;
    }
}
