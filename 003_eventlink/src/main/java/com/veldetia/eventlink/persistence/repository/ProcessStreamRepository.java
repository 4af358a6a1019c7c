/*
 * Gives read-only, Specification-filterable access to ProcessStream rows, plus a lookup from a
 * stream name to its stream id.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.ProcessStream;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface ProcessStreamRepository extends ReadOnlyRepository<ProcessStream, Long>, JpaSpecificationExecutor<ProcessStream> {

    Long getStreamId(String streamName);

}
