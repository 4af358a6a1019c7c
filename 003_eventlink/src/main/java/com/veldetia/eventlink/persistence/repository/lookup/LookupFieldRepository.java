/*
 * Plain Spring Data JPA repository for LookupField entities, identified by the composite key
 * LookupFieldPK.
 */
package com.veldetia.eventlink.persistence.repository.lookup;

import com.veldetia.eventlink.persistence.entity.lookup.LookupField;
import com.veldetia.eventlink.persistence.entity.lookup.LookupFieldPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LookupFieldRepository
extends JpaRepository<LookupField, LookupFieldPK> {
}
