/*
 * Gives JPA access to WorkNode rows by Long id, plus all rows that share one node id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.WorkNode;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface WorkNodeRepository extends JpaRepository<WorkNode, Long> {
    List<WorkNode> findByNodeId(long nodeId);
}
