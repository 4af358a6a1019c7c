package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.LegacyNodeState;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The state of a node as the legacy APIs report it, read from a view with one row per node id.
 */
@Table(name = "EL_V_NODE_STATUS")
@Entity
public class LegacyNodeStatus extends AbstractEntity {

    /**
     * Read from a view and never generated. A node id of 0 counts as unsaved, so such a row equals
     * only itself.
     */
    @Id
    @Column(name = "NODEID")
    private long nodeId;

    /**
     * Stored as the constant's name. Renaming a LegacyNodeState constant stops existing values
     * from being read.
     */
    @Column(name = "STATUS")
    @Enumerated(EnumType.STRING)
    private LegacyNodeState status;

    protected LegacyNodeStatus() {
    }

    @Override
    protected Serializable getEntityId() {
        return nodeId;
    }
}
