/*
 * Accepts audit nodes to be handed to audit data collectors.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

public interface AuditCollectorManager
{
    public void addNode(AuditNode node);
}
