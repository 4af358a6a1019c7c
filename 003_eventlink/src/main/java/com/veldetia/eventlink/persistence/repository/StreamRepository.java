/*
 * Gives JPA access to Stream rows: the versions and highest version number of a stream, lookup by
 * name, deleted streams, and streams that exist only in one user's workspace.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Stream;
import com.veldetia.eventlink.persistence.entity.StreamVersion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface StreamRepository extends JpaRepository<Stream, Long> {
    public List<StreamVersion> getStreamVersions(long streamId);

    public int getMaxStreamVersion(long streamId);

    public Stream findByName(String name);

    public List<Stream> getDeletedStreams();

    public List<Stream> getWorkspaceOnlyStreams(String userName);

    public Stream getWorkspaceOnlyStream(long streamId, String userName);
}
