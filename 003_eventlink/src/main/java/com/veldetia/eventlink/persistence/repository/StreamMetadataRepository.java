/*
 * Gives standard JPA access to StreamMetadata rows keyed by Long id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.StreamMetadata;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StreamMetadataRepository extends JpaRepository<StreamMetadata, Long> {
}
