/*
 * Gives read-only lookup of LegacyNodeStatus rows by Long id, or of all rows.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.LegacyNodeStatus;

public interface LegacyNodeStatusRepository extends ReadOnlyRepository<LegacyNodeStatus, Long> {
}
