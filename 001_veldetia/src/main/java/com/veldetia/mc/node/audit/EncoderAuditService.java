/*
 * Audit calls an encoder makes as it writes: each output record, each finished file with int and
 * long size forms, and the input and output ids and input link.
 */
package com.veldetia.mc.node.audit;

/** Audits the records and files an encoder writes. */
public interface EncoderAuditService {

    void auditOutRecord(String outputLink);

    void auditFileOut(String outputLink, int recordId, int fileId, int bytes);

    void auditFileOut(String outputLink, int recordId, int fileId, long bytes);

    void auditInId(String linkName);

    void auditOutId(String outputLink);

    void auditInLink(String inputLink);
}
