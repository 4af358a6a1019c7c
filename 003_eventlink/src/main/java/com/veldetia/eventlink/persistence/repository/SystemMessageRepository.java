/*
 * Gives standard JPA access to SystemMessage rows keyed by a String id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.SystemMessage;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SystemMessageRepository extends JpaRepository<SystemMessage, String> {
}
