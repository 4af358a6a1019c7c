/*
 * Spring Data JPA repository for LookupTableRegister entities keyed by String.
 */
package com.veldetia.eventlink.persistence.repository.lookup;

import com.veldetia.eventlink.persistence.entity.lookup.LookupTableRegister;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LookupTableRegisterRepository
extends JpaRepository<LookupTableRegister, String> {

    /**
     * Spring Data derives this query from the method name, filtering on the serverName property.
     */
    public List<LookupTableRegister> findByServerName(String serverName);

    /**
     * Counts the same rows findByServerName would return, without loading the entities.
     */
    public long countByServerName(String serverName);

}
