/*
 * Maps one row of EL_WORK_GROUP_NODES, which holds nothing but its two-part key, so an instance
 * records that a group version and a node version are linked. All state and value equality sit in
 * the key object. This class keeps Object's identity equality, and Hibernate is told not to hand
 * out lazy proxies for it.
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
 * The persistent class for the EL_WORK_GROUP_NODES database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_GROUP_NODES")
public class WorkGroupNode implements Serializable {

    /**
     * The overrides bind the key's two long fields to non-null numeric columns, which together
     * form the primary key.
     */
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "groupVersionId", column = @Column(name = "GROUPVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0)) })
    private WorkGroupNodeId id;

    public WorkGroupNode() {
    }

    public WorkGroupNode(final WorkGroupNodeId id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public WorkGroupNodeId getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(WorkGroupNodeId id) {
        this.id = id;
    }
}
