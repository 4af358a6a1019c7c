/*
 * Records that a link name belongs to a configuration version, as a row in EL_CONFIGURATION_LINKS.
 * The entity has no columns beyond its composite key, so a link is added or removed by inserting
 * or deleting a row.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * Hibernate makes no lazy proxy for this class.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_CONFIGURATION_LINKS")
public class ConfigurationLink implements Serializable {

    /**
     * Override names must match the fields of ConfigurationLinkId. Link names are limited to 20
     * characters, the same width as LINKNAME in EL_BUFFER_STATISTICS.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "cfgVersionId", column = @Column(name = "CFGVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "linkName", column = @Column(name = "LINKNAME", nullable = false, length = 20)) })
    private ConfigurationLinkId id;

    /**
     * JPA needs this no-argument constructor.
     */
    public ConfigurationLink() {
    }

    public ConfigurationLink(ConfigurationLinkId id) {
        this.id = id;
    }

    public ConfigurationLinkId getId() {
        return id;
    }

    public void setId(ConfigurationLinkId id) {
        this.id = id;
    }
}
