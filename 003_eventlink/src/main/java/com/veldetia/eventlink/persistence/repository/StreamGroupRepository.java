/*
 * Gives JPA access to StreamGroup rows by Long id, plus a lookup of one group by its name.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.StreamGroup;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StreamGroupRepository extends JpaRepository<StreamGroup, Long> {
    public StreamGroup findByName(String name);
}
