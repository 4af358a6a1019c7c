/*
 * Reads and writes module configuration entries keyed by the composite ModuleConfigEntryPK.
 */
package com.veldetia.eventlink.persistence.repository.elui;

import com.veldetia.eventlink.persistence.entity.elui.ModuleConfigEntry;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ModuleConfigRepository
extends JpaRepository<ModuleConfigEntry, ModuleConfigEntry.ModuleConfigEntryPK> {

    /**
     * Spring Data derives this query from the method name, matching entries on their moduleId
     * property.
     */
    public Iterable<ModuleConfigEntry> findByModuleId(String moduleId);

}
