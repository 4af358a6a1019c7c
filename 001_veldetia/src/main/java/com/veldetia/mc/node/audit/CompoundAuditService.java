package com.veldetia.mc.node.audit;

/** Passes custom counters and audit keys to the node's audit. */
public interface CompoundAuditService {

    /**
     * The counters and keys of one info go over together.
     */
    void update(AuditInfo info);
}
