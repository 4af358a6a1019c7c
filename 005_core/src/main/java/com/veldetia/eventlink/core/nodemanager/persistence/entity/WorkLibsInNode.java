/*
 * Maps one row of EL_WORK_LIBS_IN_NODES, which holds only its key, so an instance records that a
 * library version is linked to a node version. Equality and hashing live in the key. This class
 * keeps Object's identity equality, and Hibernate does not hand out lazy proxies for it.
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
 * The persistent class for the EL_WORK_LIBS_IN_NODES database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_LIBS_IN_NODES")
public class WorkLibsInNode implements Serializable {

    /**
     * The overrides bind the key's fields to the non-null numeric columns NODEVERSIONID and
     * LIBVERSIONID.
     */
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "libVersionId", column = @Column(name = "LIBVERSIONID", nullable = false, precision = 22, scale = 0)) })
    private WorkLibsInNodeId id;

    public WorkLibsInNode() {
    }

    public WorkLibsInNode(WorkLibsInNodeId id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public WorkLibsInNodeId getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(WorkLibsInNodeId id) {
        this.id = id;
    }
}
