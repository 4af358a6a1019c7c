/*
 * Gives read-only lookup of HostStatus rows by String id, or of all rows.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.HostStatus;

public interface HostStatusRepository extends ReadOnlyRepository<HostStatus, String> {
}
