/*
 * Holds the three-part composite key of a lookup screen, embedded in LookupScreen and compared by
 * value. equals and hashCode both use all three ids, and a null id matches only another null, so
 * two keys built from the same strings are interchangeable as map keys or set members.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class LookupScreenPK implements Serializable {
    @Column(name = "COMPANYID", nullable = false, length = 15)
    private String companyId;

    @Column(name = "GROUPID", nullable = false, length = 15)
    private String groupId;

    @Column(name = "SCREENID", nullable = false, length = 15)
    private String screenId;

    /**
     * Used by JPA persistence.
     */
    protected LookupScreenPK()
    {
    }

    public LookupScreenPK(final String companyId, final String groupId, final String screenId)
    {
        this.companyId = companyId;
        this.groupId = groupId;
        this.screenId = screenId;
    }

    public String getCompanyId()
    {
        return companyId;
    }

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

    public String getScreenId()
    {
        return screenId;
    }

    public void setScreenId(final String screenId)
    {
        this.screenId = screenId;
    }

    @Override
    public int hashCode()
    {
        // With all three ids null the result is 7·79³ = 3451273, and each non-null id adds its
        // String hash at its step. The setters change this value, so a key must not be mutated
        // while it sits in a hashed collection.
        int hash = 7;
        hash = 79 * hash + (this.companyId != null ? this.companyId.hashCode() : 0);
        hash = 79 * hash + (this.groupId != null ? this.groupId.hashCode() : 0);
        hash = 79 * hash + (this.screenId != null ? this.screenId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // LookupScreenPK.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LookupScreenPK other = (LookupScreenPK) obj;
        if ((companyId == null) ? (other.companyId != null) : !companyId.equals(other.companyId)) {
            return false;
        }
        if ((groupId == null) ? (other.groupId != null) : !groupId.equals(other.groupId)) {
            return false;
        }
        if ((screenId == null) ? (other.screenId != null) : !screenId.equals(other.screenId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "LookupScreenPK [companyId=" + companyId + ", groupId=" + groupId + ", screenId=" + screenId + "]";
    }
}
