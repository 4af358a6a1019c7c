/*
 * Read model over EL_V_SORTABLE_EVENTS that adds a severity, node and stream names and an origin
 * type to the fields inherited from AbstractEvent. The named query returns unacknowledged events,
 * those with a null ackUser, whose message begins with '[' and has a ']' somewhere later, and
 * whose node id is in the collection bound to ?1. Table-per-class inheritance gives each mapped
 * class its own table.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "EL_V_SORTABLE_EVENTS")
@NamedQueries(value = { @NamedQuery(name = "EnrichedEvent.findUnacknowledgedNetworkModelEvents", query = "select e from EnrichedEvent e where e.ackUser is null and e.message like '[%]%' and e.nodeId in (?1)")})
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class EnrichedEvent extends AbstractEvent
{
    // Severity and origin type are read-only to the provider: it loads them but never writes them,
    // so their setters change only the in-memory value.
    @Column(name = "SEVERITY", insertable = false, updatable = false)
    private int severity;
    
    @Column(name = "NODENAME")
    private String nodeName;

    @Column(name = "STREAMNAME")
    private String streamName;

    @Column(name = "ORIGINTYPE", insertable = false, updatable = false)
    private String originType;

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getStreamName()
    {
        return streamName;
    }

    public void setStreamName(String streamName)
    {
        this.streamName = streamName;
    }

    public String getOriginType()
    {
        return originType;
    }

    public void setOriginType(String originType)
    {
        this.originType = originType;
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

}
