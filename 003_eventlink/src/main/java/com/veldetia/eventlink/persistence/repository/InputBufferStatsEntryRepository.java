/*
 * Gives JPA access to input buffer statistics rows keyed by a composite id, with paged searches
 * above a byte threshold.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.InputBufferStatisticsEntry;
import com.veldetia.eventlink.persistence.entity.InputBufferStatisticsEntryPK;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface InputBufferStatsEntryRepository extends JpaRepository<InputBufferStatisticsEntry, InputBufferStatisticsEntryPK> {
    /**
     * Matches bytes greater than the argument; the Pageable picks page, size and sort, and the
     * Page also reports the total match count.
     */
    Page<InputBufferStatisticsEntry> findByBytesGreaterThan(long bytes, Pageable pageable);
    Page<InputBufferStatisticsEntry> findByBytesGreaterThanAndStreamVersionId(long bytes, long id, Pageable pageable);
}
