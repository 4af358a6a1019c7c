/*
 * Gives standard JPA access to NodeParamFile rows keyed by Long id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.NodeParamFile;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NodeParamFileRepository extends JpaRepository<NodeParamFile, Long> {
}
