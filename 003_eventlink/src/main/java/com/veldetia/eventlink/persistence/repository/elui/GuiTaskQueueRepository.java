/*
 * Stores GUI task queue entities keyed by Long, with two lookups scoped to a user.
 */
package com.veldetia.eventlink.persistence.repository.elui;

import com.veldetia.eventlink.persistence.entity.elui.GuiTaskQueue;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GuiTaskQueueRepository
extends JpaRepository<GuiTaskQueue, Long> {

    /**
     * Returns a single queue entry, selected by an earlier queue id together with a user name.
     */
    public GuiTaskQueue findNewlyCreated(
        long idOldQueue,
        String user);

    public long getNumberOfLocks(String user);

}
