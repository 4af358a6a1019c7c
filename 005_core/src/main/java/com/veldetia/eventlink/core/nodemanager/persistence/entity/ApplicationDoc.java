/*
 * Maps one stored file of an application version to the EL_APPLICATION_DOCS table. The composite
 * key ApplicationDocId carries the version number and the file name, and the entity holds the
 * file's raw bytes. The getter and setter hand over the byte array itself, without copying it.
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
 * Hibernate creates no lazy proxy for this class, so a load returns a fully populated instance.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_APPLICATION_DOCS")
public class ApplicationDoc implements Serializable {

  /**
   * Each override name must match a field name in ApplicationDocId, so renaming a field there
   * breaks this mapping. File names longer than 50 characters do not fit the FILENAME column.
   */
  @EmbeddedId
  @AttributeOverrides({
          @AttributeOverride(name = "appVersionId", column = @Column(name = "APPVERSIONID", nullable = false, precision = 22, scale = 0)),
          @AttributeOverride(name = "fileName", column = @Column(name = "FILENAME", nullable = false, length = 50)) })
    private ApplicationDocId id;
    
    @Lob
    @Column(name = "FILECONTENT", length = 2147483646, nullable = false)
    private byte[] fileContent;

    /**
     * JPA needs this no-argument constructor to create instances for rows it reads.
     */
    public ApplicationDoc() {
    }

    public ApplicationDoc(ApplicationDocId id, byte[] fileContent) {
       this.id = id;
       this.fileContent = fileContent;
    }
   

    public ApplicationDocId getId() {
        return id;
    }

    public void setId(ApplicationDocId id) {
        this.id = id;
    }

    
    public byte[] getFileContent() {
        return this.fileContent;
    }
    
    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

}
