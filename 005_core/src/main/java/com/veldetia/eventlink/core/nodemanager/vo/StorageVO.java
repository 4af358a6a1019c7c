/*
 * Maps one named storage of a configuration version in EL_CONFIGURATION_STORAGES, keyed by an
 * embedded StorageId of cfgVersionId and storageName, with an optional description.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_CONFIGURATION_STORAGES")
public class StorageVO implements Serializable {

    /**
     * Only storageName is declared non-null, and cfgVersionId has no such constraint in this
     * mapping. Field access applies, so the accessor names getStorageId and setStorageId play no
     * part in the mapping.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "cfgVersionId", column = @Column(name = "CFGVERSIONID", precision = 22, scale = 0)),
            @AttributeOverride(name = "storageName", column = @Column(name = "STORAGENAME", length = 20, nullable = false)) })
    private StorageId id;

    @Column(name = "DESCRIPTION", length = 2000, nullable = true)
    private String description;

    public StorageVO() {
    }

    public StorageId getStorageId() {
        return id;
    }

    public void setStorageId(StorageId id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
