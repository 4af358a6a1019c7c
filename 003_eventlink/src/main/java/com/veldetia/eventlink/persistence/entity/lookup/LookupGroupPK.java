/*
 * Embeddable two-part key of a lookup group, COMPANYID and GROUPID. equals and hashCode both use
 * exactly these two strings and treat null as a value of its own, so keys built from the same ids
 * match in hash sets and in the persistence context.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key of a lookup group: company and group id.
 */
@Embeddable
public class LookupGroupPK implements Serializable {
    @Column(name = "COMPANYID", nullable = false, length = 15)
    private String companyId;

    @Column(name = "GROUPID", nullable = false, length = 15)
    private String groupId;

    /**
     * Used by JPA persistence.
     */
    protected LookupGroupPK()
    {
    }

    public LookupGroupPK(final String companyId, final String groupId)
    {
        this.companyId = companyId;
        this.groupId = groupId;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    /**
     * Changing an id after the key sits in a hash-based collection changes its hash, so the
     * collection no longer finds it.
     */
    public void setCompanyId(final String companyId)
    {
        this.companyId = companyId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(final String groupId)
    {
        this.groupId = groupId;
    }

    /**
     * Seed 7, factor 79, and a null id contributes 0: with both ids null the hash is 79 * (79 * 7)
     * = 43687.
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 79 * hash + (this.companyId != null ? this.companyId.hashCode() : 0);
        hash = 79 * hash + (this.groupId != null ? this.groupId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Exact class match, so an instance of a subclass never equals this key.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final LookupGroupPK other = (LookupGroupPK) obj;
        if ((companyId == null) ? (other.companyId != null) : !companyId.equals(other.companyId)) {
            return false;
        }
        return (groupId == null) ? (other.groupId == null) : groupId.equals(other.groupId);
    }
}
