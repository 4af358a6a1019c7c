/*
 * Gives JPA access to node settings entries keyed by composite NodeSettingsPK: lists them by node
 * or stream, deletes them by name per node or stream, and removes orphans.
 */
package com.veldetia.eventlink.persistence.repository;

import com.veldetia.eventlink.persistence.entity.NodeSettingsEntry;
import com.veldetia.eventlink.persistence.entity.NodeSettingsPK;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;

public interface NodeSettingsRepository extends JpaRepository<NodeSettingsEntry, NodeSettingsPK> {

    Collection<NodeSettingsEntry> findByNodeId(long id);

    @Modifying
    void deleteByStreamIdAndName(long streamId, String name);
    
    List<NodeSettingsEntry> getStreamNodeSettings(long streamId);
    
    @Modifying
    void deleteByNodeIdAndName(long nodeId, String name);

    @Modifying
    void deleteOrphans();
}
