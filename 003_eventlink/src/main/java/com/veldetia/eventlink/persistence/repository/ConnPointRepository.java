/*
 * Gives full JPA access to ConnPoint rows keyed by a String id, plus a lookup over a list of ids.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.ConnPoint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConnPointRepository extends JpaRepository<ConnPoint, String> {
    public List<ConnPoint> findByConnIds(List<String> connIds);
}
