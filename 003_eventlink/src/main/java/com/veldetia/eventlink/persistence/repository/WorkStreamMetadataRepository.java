/*
 * Gives standard JPA access to WorkStreamMetadata rows keyed by Long id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.WorkStreamMetadata;

import org.springframework.data.jpa.repository.JpaRepository;

public interface WorkStreamMetadataRepository extends JpaRepository<WorkStreamMetadata, Long> {
}
