/*
 * Plain Spring Data JPA repository for LookupGroup entities, identified by the composite key
 * LookupGroupPK.
 */
package com.veldetia.eventlink.persistence.repository.lookup;

import com.veldetia.eventlink.persistence.entity.lookup.LookupGroup;
import com.veldetia.eventlink.persistence.entity.lookup.LookupGroupPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LookupGroupRepository
extends JpaRepository<LookupGroup, LookupGroupPK> {
}
