package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A row of the system message catalogue (the tools' DBMessageLoader fills the table from the
 * message files): key, type, text and explanation.
 */
@Entity
@Table(name = "EL_SYSTEM_MESSAGES")
public class SystemMessage extends AbstractEntity {

    /**
     * An assigned string key, filled by DBMessageLoader. It counts as unsaved only while null.
     */
    @Id
    @Column(name = "KEY", length = 20)
    private String key;

    /**
     * Up to 10 characters here, unlike Message's single-character type.
     */
    @Column(name = "TYPE", length = 10)
    private String type;

    @Column(name = "MESSAGE", length = 2000)
    private String message;

    @Column(name = "EXPLANATION", length = 2000)
    private String explanation;

    protected SystemMessage() {
    }

    @Override
    protected Serializable getEntityId() {
        return key;
    }
}
