/*
 * Gives paged and sorted access to NodeLog rows and lists them by stream id or by their owning
 * StreamLog entity.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.NodeLog;
import com.veldetia.eventlink.persistence.entity.StreamLog;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface NodeLogRepository extends PagingAndSortingRepository<NodeLog, Long> {
    List<NodeLog> getStreamVersionNodeLogs(long streamId);

    List<NodeLog> findByStreamLog(StreamLog streamLog);
}
