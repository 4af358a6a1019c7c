/*
 * Entity over EL_EVENTS that adds no fields to AbstractEvent and exists to carry three named count
 * queries over unacknowledged events, those with a null ackUser.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * countUnacknowledgedNodeEvents counts per node and event type for the stream bound to ?1,
 * skipping rows without a node, into NodeEventCount. countUnacknowledgedStreamEvents counts per
 * type into EventCount, mapping 'I' to INFO, 'W' to WARNING and any other code to ERROR. The
 * monitored query gives one row per stream whose ProcessStream has activeVersionId > 0; for
 * example, two 'I' events and one 'E' event yield (id, 2, 0, 1), and codes other than I, W and E
 * fall into no sum.
 */
@Entity
@Table(name = "EL_EVENTS")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@NamedQueries(value = { @NamedQuery(name = "Event.countUnacknowledgedNodeEvents", query = "select new com.veldetia.eventlink.persistence.repository.NodeEventCount(e.nodeId, e.eventType, count(e))  from Event e where e.nodeId is not null and e.ackUser is null and e.streamId = ?1 group by e.nodeId, e.eventType"),
        @NamedQuery(name = "Event.countUnacknowledgedStreamEvents", query = "select new com.veldetia.eventlink.persistence.repository.EventCount( CASE WHEN (e.eventType = 'I') THEN 'INFO' WHEN (e.eventType = 'W') THEN 'WARNING' ELSE 'ERROR' END, count(e))  from Event e where e.ackUser is null and e.streamId = ?1 group by e.eventType"),
        @NamedQuery(name = "Event.countUnacknowledgedMonitoredStreamEvents", query = "select e.streamId, sum(CASE WHEN (e.eventType = 'I') THEN 1 ELSE 0 END), sum(CASE WHEN (e.eventType = 'W') THEN 1 ELSE 0 END), sum(CASE WHEN (e.eventType = 'E') THEN 1 ELSE 0 END) from Event e where e.ackUser is null and e.streamId in (select ps.streamId from ProcessStream ps where ps.activeVersionId > 0) group by e.streamId ") })
public class Event extends AbstractEvent
{

}
