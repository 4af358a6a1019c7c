package com.veldetia.mc.node.audit;

/** A node that reports custom counters and audit keys. */
public interface CompoundAuditProducer {

    /**
     * The service through which the node reports its counters and keys.
     */
    void setAuditService(CompoundAuditService service);
}
