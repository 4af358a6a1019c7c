/*
 * Maps each row of the EL_V_HOST_NM_STATUS table to a host name and its HostState. Instances come
 * either from loading rows or from the public constructor, and no setters are exposed, so both
 * values stay fixed once the object is built.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.HostState;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "EL_V_HOST_NM_STATUS")
@Entity
public class HostStatus extends AbstractEntity {

    @Id
    @Column(name = "HOST")
    private String host;

    /**
     * EnumType.STRING stores the HostState constant's name, so renaming a constant stops existing
     * rows from mapping to it.
     */
    @Column(name = "STATUS")
    @Enumerated(EnumType.STRING)
    private HostState status;


    protected HostStatus() {
    }

    public HostStatus(String host, HostState status) {
        super();
        this.host = host;
        this.status = status;
    }

    public String getHost() {
        return host;
    }

    public HostState getStatus() {
        return status;
    }

    @Override
    protected Serializable getEntityId() {
        return this.host;
    }

    @Override
    public String toString() {
        return "HostStatus [host=" + host + ", status=" + status + "]";
    }


}
