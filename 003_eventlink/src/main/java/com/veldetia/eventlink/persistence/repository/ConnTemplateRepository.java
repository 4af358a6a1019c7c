/*
 * Gives read-only lookup of ConnTemplate rows by String id, or of all rows.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.ConnTemplate;

public interface ConnTemplateRepository extends ReadOnlyRepository<ConnTemplate, String> {
}
