/*
 * Stores Configuration rows and looks them up by name and version numbers, including the
 * configurations linked to one stream version or node version.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Configuration;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface ConfigurationsRepository extends PagingAndSortingRepository<Configuration, Long> {
    Configuration findExactVersionWithPatch(String name, int major, int minor, int build, String patch);

    Configuration findExactVersion(String name, int major, int minor, int build);

    List<Configuration> findByName(String name);

    Iterable<Configuration> findUnused();

    /**
     * Takes a stream version id; the next method takes a node version id instead, and each returns
     * an empty list when nothing matches.
     */
    List<Configuration> findTransCfgFileByStreamVersionId(long streamVersionId);

    List<Configuration> findTransCfgFileByNodeVersionId(long nodeVersionId);

}
