/*
 * Spring Data JPA repository for LookupServer entities keyed by String.
 */
package com.veldetia.eventlink.persistence.repository.lookup;

import com.veldetia.eventlink.persistence.entity.lookup.LookupServer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LookupServerRepository
extends JpaRepository<LookupServer, String> {

    public List<LookupServer> fetchAllWithChildren();

    /**
     * Matches on a numeric port together with an address string, and returns a List, so several
     * servers can match.
     */
    public List<LookupServer> findServersWithPortAndAddress(
            final long port,
            final String address);

}
