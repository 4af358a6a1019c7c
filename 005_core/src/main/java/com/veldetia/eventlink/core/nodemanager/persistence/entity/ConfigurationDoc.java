/*
 * Maps one stored file of a configuration version to EL_CONFIGURATION_DOCS, keyed by
 * ConfigurationDocId (configuration version number plus file name). The entity holds the file's
 * raw bytes. Its layout parallels ApplicationDoc, with the configuration version in place of the
 * application version. The getter and setter pass the byte array itself without copying.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * Hibernate makes no lazy proxy for this class, so a load returns a populated instance.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_CONFIGURATION_DOCS")
public class ConfigurationDoc implements Serializable {
    /**
     * Override names must match the fields of ConfigurationDocId. The FILENAME column limits file
     * names to 50 characters.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "cfgVersionId", column = @Column(name = "CFGVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "fileName", column = @Column(name = "FILENAME", nullable = false, length = 50)) })
    private ConfigurationDocId id;
    
    @Lob
    @Column(name = "FILECONTENT", length = 2147483646, nullable = false)
    private byte[] fileContent;

    /**
     * JPA needs this no-argument constructor for instantiation.
     */
    public ConfigurationDoc() {
    }

    public ConfigurationDoc(ConfigurationDocId id, byte[] fileContent) {
       this.id = id;
       this.fileContent = fileContent;
    }

    public ConfigurationDocId getId() {
        return id;
    }

    public void setId(ConfigurationDocId id) {
        this.id = id;
    }

    
    public byte[] getFileContent() {
        return this.fileContent;
    }
    
    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }
}
