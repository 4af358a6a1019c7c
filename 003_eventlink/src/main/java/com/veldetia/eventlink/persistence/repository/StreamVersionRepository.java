/*
 * Gives JPA and Specification access to StreamVersion rows: counts per stream, lookups by stream
 * name or id with a version number, the highest version, deleted versions, and versions of
 * monitored streams.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Stream;
import com.veldetia.eventlink.persistence.entity.StreamVersion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface StreamVersionRepository extends JpaRepository<StreamVersion, Long>, JpaSpecificationExecutor<StreamVersion> {

    public long countForStream(long streamId);

    public StreamVersion findByStreamNameAndVersion(String streamName, int version);
    
    /**
     * Matches by stream id rather than by stream name, taking the id as a boxed Long.
     */
    public StreamVersion findByStreamStreamIdAndVersion(Long streamId, int version);

    public List<StreamVersion> findByStream(Stream stream);

    public List<StreamVersion> getDeletedVersions();

    public StreamVersion findMaxStreamVersion(long streamId);

    public List<StreamVersion> getMonitoredStreamsWithNodes();

    public List<StreamVersion> getVersionsOfMonitoredStreams();
}
