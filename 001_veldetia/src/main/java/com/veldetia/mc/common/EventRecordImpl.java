package com.veldetia.mc.common;

import com.veldetia.mc.node.AuditContainer.AuditState;
import com.veldetia.mc.node.EventRecord;

/**
 * An event record: link metadata, fields and its audit states. Both states start as DEFAULT, which
 * leaves the record to nodebase's own counting; reject() sets the output state to REJECTED, and
 * markAsDone() sets both to DONE once the record has been counted.
 */
public class EventRecordImpl extends RecordImpl implements EventRecord {

    private AuditState inputAuditState = AuditState.DEFAULT;
    private AuditState outputAuditState = AuditState.DEFAULT;

    /**
     * The link and reason are not kept; only the output state changes, and the input state stays
     * as it was.
     */
    public void reject(final String rejectLink, final String rejectReason) {
        outputAuditState = AuditState.REJECTED;
    }

    public AuditState getInputAuditState() {
        return inputAuditState;
    }

    public AuditState getOutputAuditState() {
        return outputAuditState;
    }

    /**
     * Overwrites a REJECTED output state as well, so the rejection no longer shows afterwards.
     */
    public void markAsDone() {
        inputAuditState = AuditState.DONE;
        outputAuditState = AuditState.DONE;
    }

    @Override
    public String toString() {
        return "EventRecord" + super.toString();
    }
}
