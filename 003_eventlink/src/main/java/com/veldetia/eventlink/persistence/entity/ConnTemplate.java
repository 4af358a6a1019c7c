/*
 * Maps a connection template row whose string id is assigned rather than generated and drives
 * AbstractEntity equality; with a null id an instance equals only itself.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A connection point template, read only; connection points name it by TEMPLATEID.
 */
@Entity
@Table(name = "EL_CONN_TEMPLATES")
public class ConnTemplate extends AbstractEntity
{
    @Id
    @Column(name = "TEMPLATEID", length = 50)
    private String templateId;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    /**
     * Used by the persistence provider; leaves both fields null.
     */
    protected ConnTemplate()
    {
    }

    @Override
    protected Serializable getEntityId()
    {
        return templateId;
    }
}
