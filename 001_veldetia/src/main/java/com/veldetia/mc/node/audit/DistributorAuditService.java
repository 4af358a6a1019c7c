package com.veldetia.mc.node.audit;

/** Audits the files a distributor sends. */
public interface DistributorAuditService {

    /**
     * Times are ints; only the long size overload holds files of 2 GiB and more.
     */
    void auditFileOut(String name, int startTime, int endTime, int sizeIn);

    void auditFileOut(String name, int startTime, int endTime, long sizeIn);
}
