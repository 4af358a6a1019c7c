/*
 * Gives JPA access to Host rows keyed by String, plus a query that lists the hosts that are
 * online.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.Host;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HostRepository extends JpaRepository<Host, String> {
    public List<Host> getOnlineHosts();
}
