/*
 * Stores Application rows with paging and sorting, and looks them up by name plus major, minor and
 * build numbers, with or without a patch string.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Application;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface ApplicationRepository extends PagingAndSortingRepository<Application, Long> {
    Application findExactVersionWithPatch(String name, int major, int minor, int build, String patch);

    Application findExactVersion(String name, int major, int minor, int build);

    List<Application> findByName(String name);

    Iterable<Application> findUnused();
}
