package com.veldetia.mc.node.audit;

/** A set of custom audit counters and audit keys, handed over in one update. */
public interface AuditInfo {

    /**
     * Both are handed over in one CompoundAuditService update.
     */
    Iterable<CustomAuditInfo> getCustomCounters();

    Iterable<AuditKeyInfo> getAuditKeys();
}
