/*
 * Gives standard JPA access to WorkNodeParamFile rows keyed by Long id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.WorkNodeParamFile;

import org.springframework.data.jpa.repository.JpaRepository;

public interface WorkNodeParamFileRepository extends JpaRepository<WorkNodeParamFile, Long> {
}
