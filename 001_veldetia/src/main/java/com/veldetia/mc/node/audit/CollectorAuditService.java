package com.veldetia.mc.node.audit;

import java.util.Date;

/** Audits the files a collector takes in. */
public interface CollectorAuditService {

    /**
     * int and long size overloads; only the long one holds files of 2 GiB and more.
     */
    void auditFileIn(String name, Date tsStart, Date tsEnd, int sizeIn);

    void auditFileIn(String name, Date tsStart, Date tsEnd, long sizeIn);
}
