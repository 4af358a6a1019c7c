package com.veldetia.mc.node;

import com.veldetia.mc.node.audit.DistributorAuditService;

/** Delivers binary input files out of the system and audits each file sent. */
public interface Distributor extends Application, BinaryInputProcessor {

    /**
     * Each file sent is audited through this service, with name, times and size.
     */
    void setService(DistributorAuditService service);
}
