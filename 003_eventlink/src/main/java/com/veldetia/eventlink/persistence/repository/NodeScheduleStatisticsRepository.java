/*
 * Gives paged, sorted and Specification-filtered access to node schedule statistics keyed by a
 * composite key, with queries for last execution times.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.NodeScheduleStatistics;
import com.veldetia.eventlink.persistence.entity.NodeScheduleStatisticsPK;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface NodeScheduleStatisticsRepository extends PagingAndSortingRepository<NodeScheduleStatistics, NodeScheduleStatisticsPK>, JpaSpecificationExecutor<NodeScheduleStatistics> {

    Date getLastExecutionTime(long nodeId);

    /**
     * Returns untyped Object[] rows, so callers read each column by its position.
     */
    List<Object[]> getLastExecutionTimes(long lastTimerSched);

}
