/*
 * Gives JPA access to Event rows with Specification filters, counts unacknowledged events per node
 * or per stream, and lists events with no acknowledging user.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Event;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface EventRepository extends JpaRepository<Event, Long>, JpaSpecificationExecutor<Event> {
    List<NodeEventCount> countUnacknowledgedNodeEvents(long nodeId);

    List<EventCount> countUnacknowledgedStreamEvents(long streamId);

    List<Object[]> countUnacknowledgedMonitoredStreamEvents();

    List<Event> findByAckUserIsNull();

}
