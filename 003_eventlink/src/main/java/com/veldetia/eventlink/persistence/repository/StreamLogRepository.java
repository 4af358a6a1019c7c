/*
 * Gives paged and sorted access to StreamLog rows: one log by stream name, monitored stream logs
 * with their nodes, and removal of orphaned logs.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.StreamLog;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface StreamLogRepository extends PagingAndSortingRepository<StreamLog, Long> {
    StreamLog findByStreamName(String streamName);

    List<StreamLog> getMonitoredStreamLogsWithNodes();

    @Modifying
    void deleteOrphans();
}
