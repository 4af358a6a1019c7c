/*
 * Gives JPA access to EnrichedEvent rows with Specification filters, plus a query for
 * unacknowledged network model events limited to the given monitored node ids.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.EnrichedEvent;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface EnrichedEventRepository extends JpaRepository<EnrichedEvent, Long>, JpaSpecificationExecutor<EnrichedEvent> {
    List<EnrichedEvent> findUnacknowledgedNetworkModelEvents(List<Long> monitoredNodeIds);
}
