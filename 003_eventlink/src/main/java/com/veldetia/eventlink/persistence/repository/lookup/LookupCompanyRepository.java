/*
 * Spring Data JPA access to LookupCompany entities keyed by String, plus one custom list query.
 */
package com.veldetia.eventlink.persistence.repository.lookup;

import com.veldetia.eventlink.persistence.entity.lookup.LookupCompany;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LookupCompanyRepository
extends JpaRepository<LookupCompany, String> {

    public List<LookupCompany> findAllWithChildren();

}
