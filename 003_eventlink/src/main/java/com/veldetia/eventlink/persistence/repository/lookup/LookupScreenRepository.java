/*
 * Plain Spring Data JPA repository for LookupScreen entities, identified by the composite key
 * LookupScreenPK.
 */
package com.veldetia.eventlink.persistence.repository.lookup;

import com.veldetia.eventlink.persistence.entity.lookup.LookupScreen;
import com.veldetia.eventlink.persistence.entity.lookup.LookupScreenPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LookupScreenRepository
extends JpaRepository<LookupScreen, LookupScreenPK> {
}
