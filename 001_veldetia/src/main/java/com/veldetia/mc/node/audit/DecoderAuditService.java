package com.veldetia.mc.node.audit;

/** Audits the input bytes a decoder discards. */
public interface DecoderAuditService {

    /**
     * long and int overloads; only the long one holds sizes of 2 GiB and more.
     */
    void auditFileInDiscarded(long sizeDiscarded, String reason);

    void auditFileInDiscarded(int sizeDiscarded, String reason);
}
