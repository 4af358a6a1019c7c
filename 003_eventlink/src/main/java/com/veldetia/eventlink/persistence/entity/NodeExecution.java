/*
 * Maps one row of EL_NODE_EXECUTIONS: a single run of a node within a stream version, with start
 * and end times in both system and GMT form and a short status. The class exposes only getters for
 * the id, system times and status. getLastExecutionTime returns the latest system start time for a
 * node id, or null when the node has no executions.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity representing node executions.
 */
@Entity
@Table(name = "EL_NODE_EXECUTIONS")
@NamedQuery(name = "NodeExecution.getLastExecutionTime", query = "SELECT max(e.startTimeSystem) FROM NodeExecution e where e.nodeId=?1")
public class NodeExecution extends AbstractEntity
{

    @Id
    @Column(unique = true, nullable = false)
    private long nodeExecId;
    @Column(nullable = false)
    private long nodeId;
    /**
     * End times may be null while start times are required, so getEndTimeSystem can return null
     * for a row with no recorded end.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date endTimeSystem;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    private Date startTimeSystem;
    @Temporal(TemporalType.TIMESTAMP)
    private Date endTimeGmt;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    private Date startTimeGmt;
    @Column(length = 10)
    private String status;
    @Column(nullable = false)
    private long streamId;
    @Column(nullable = false)
    private long streamVersionId;

    public long getNodeExecId()
    {
        return nodeExecId;
    }

    public Date getEndTimeSystem()
    {
        return endTimeSystem;
    }

    public Date getStartTimeSystem()
    {
        return startTimeSystem;
    }

    public String getStatus()
    {
        return status;
    }

    @Override
    protected Serializable getEntityId()
    {
        return nodeExecId;
    }
}
