/*
 * Gives standard JPA create, read, update and delete access to EnrichedStreamVersion rows by Long
 * id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.EnrichedStreamVersion;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EnrichedStreamVersionRepository extends JpaRepository<EnrichedStreamVersion, Long> {
}
