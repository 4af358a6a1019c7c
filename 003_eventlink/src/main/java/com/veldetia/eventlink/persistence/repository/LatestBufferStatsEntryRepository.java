/*
 * Gives JPA access to the latest buffer statistics rows, keyed by BufferStatisticsEntryPK.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.BufferStatisticsEntryPK;
import com.veldetia.eventlink.persistence.entity.LatestBufferStatisticsEntry;

import java.util.Collection;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LatestBufferStatsEntryRepository extends JpaRepository<LatestBufferStatisticsEntry, BufferStatisticsEntryPK> {

    /**
     * Matches rows by stream id through the property path that IdStreamId names.
     */
    Collection<LatestBufferStatisticsEntry> findByIdStreamId(long id);

}
