/*
 * Gives JPA access to NodeExecution rows by Long id, plus the last execution time recorded for one
 * node.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.NodeExecution;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NodeExecutionRepository extends JpaRepository<NodeExecution, Long> {
    public Date getLastExecutionTime(long nodeId);
}
