/*
 * Maps one named setting of a stream in EL_STREAM_SETTINGS, keyed by stream id and setting name,
 * and holds a value with the user and time of its last change. All three non-key columns are
 * non-null, so a caller must set the value, the user name and the modification time before the row
 * is saved.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_STREAM_SETTINGS")
public class StreamAttributeVO implements Serializable {

    @EmbeddedId
    @AttributeOverrides({
            // Both key parts are non-null, and because the name is part of the key, a stream can
            // hold each setting name only once.
            @AttributeOverride(name = "streamId", column = @Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "name", column = @Column(name = "NAME", nullable = false, length = 50)) })
    private StreamAttributeId id;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    /**
     * The value is a plain string of at most 2000 characters in a generated schema, and no typed
     * conversion happens here.
     */
    @Column(name = "VALUE", nullable = false, length = 2000)
    private String value;

    public StreamAttributeVO() {
    }

    public StreamAttributeId getId() {
        return id;
    }

    public void setId(StreamAttributeId id) {
        this.id = id;
    }

    /**
     * User name of the user who changed the property value last
     * 
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Modification time of setting
     * 
     * @return
     */
    public Date getModificationTime() {
        return modificationTime;
    }

    /**
     * Property value
     * 
     * @return
     */
    public String getValue() {
        return value;
    }

    /**
     * Set user name
     * 
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Set modification time
     * 
     * @param modificationTime
     */
    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * Set value
     * 
     * @param value
     */
    public void setValue(String value) {
        // Nothing here updates the user name or the modification time when the value changes, so
        // the caller must keep all three in step.
        this.value = value;
    }
}
