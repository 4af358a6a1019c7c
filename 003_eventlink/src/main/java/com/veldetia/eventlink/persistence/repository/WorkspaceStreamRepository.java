/*
 * Gives JPA access to WorkStream rows: the one whose original stream version id matches, those of
 * one user, those of one user for a stream, and a count per stream.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.WorkStream;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface WorkspaceStreamRepository extends JpaRepository<WorkStream, Long> {
    public WorkStream findByOriginalStreamVersionId(Long id);

    public List<WorkStream> findByUserName(String userName);

    public List<WorkStream> findByStreamStreamIdAndUserName(long streamId, String userName);

    public long countForStream(long streamId);
}
