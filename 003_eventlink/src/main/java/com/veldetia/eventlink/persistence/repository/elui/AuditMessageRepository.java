/*
 * Gives Spring Data JPA CRUD and paging access to audit message entities keyed by a Long id.
 */
package com.veldetia.eventlink.persistence.repository.elui;

import com.veldetia.eventlink.persistence.entity.elui.AuditMessage;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * JpaSpecificationExecutor lets callers filter with composed Specification predicates.
 */
public interface AuditMessageRepository
extends JpaRepository<AuditMessage, Long>, JpaSpecificationExecutor<AuditMessage> {
}
