/*
 * Gives paged and sorted access to Library rows, looks them up by name and version numbers with or
 * without a patch, and lists unused libraries.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Library;

import java.util.Collection;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface LibraryRepository extends PagingAndSortingRepository<Library, Long> {
    Library findExactVersionWithPatch(String name, int major, int minor, int build, String patch);

    Library findExactVersion(String name, int major, int minor, int build);

    Collection<Library> findByName(String name);

    Collection<Library> findUnused();
}
