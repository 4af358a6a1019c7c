/*
 * JPA mapped superclass that stores a metadata string keyed by stream version id. The id is not
 * generated: the public constructor takes it from the caller, and the protected no-argument
 * constructor is there for JPA.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class AbstractStreamMetadata extends AbstractEntity {

    @Id
    @Column(name = "STREAMVERSIONID")
    private long id;
    
    @Column(name = "METADATA")
    private String metadata;
    
    protected AbstractStreamMetadata() {
    }

    public AbstractStreamMetadata(long streamVersionId, String metadata) {
        this.id = streamVersionId;
        this.metadata = metadata;
    }

    @Override
    protected Serializable getEntityId() {
        return id;
    }
    
    public String getMetadata() {
        return metadata;
    }
}
