/*
 * Composite key for ConfigurationLink, made of a configuration version number and a link name.
 * These two fields are all the data the link entity holds.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable

public class ConfigurationLinkId implements Serializable {

    private long cfgVersionId;
    private String linkName;

    /**
     * JPA needs this no-argument constructor for instantiation.
     */
    public ConfigurationLinkId() {
    }

    public ConfigurationLinkId(long cfgVersionId, String linkName) {
        this.cfgVersionId = cfgVersionId;
        this.linkName = linkName;
    }

    public long getCfgVersionId() {
        return this.cfgVersionId;
    }

    public void setCfgVersionId(long cfgVersionId) {
        this.cfgVersionId = cfgVersionId;
    }

    public String getLinkName() {
        return this.linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    /**
     * Keys are equal when the version numbers match and the link names are either both null or
     * equal strings. A null name never equals a non-null one, and an object of another class is
     * never equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof ConfigurationLinkId)) {
            return false;
        }
        ConfigurationLinkId castOther = (ConfigurationLinkId) other;

        return (this.getCfgVersionId() == castOther.getCfgVersionId() ||
                        new Long(this.getCfgVersionId())
                                .equals(new Long(castOther.getCfgVersionId())))
                &&
                (this.getLinkName() == castOther.getLinkName() ||
                                this.getLinkName() != null
                                && castOther.getLinkName() != null && this
                                .getLinkName().equals(castOther.getLinkName()));
    }

    /**
     * For version 2 and a null link name, 37*17+2 = 631, then 37*631+0 = 23347. A non-null name
     * adds its String hash instead of 0, so equal keys always hash alike.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result
                + new Long(this.getCfgVersionId()).hashCode();
        result = 37 * result + (getLinkName() == null ? 0 : this.getLinkName().hashCode());
        return result;
    }

}
