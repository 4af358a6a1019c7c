package com.veldetia.mc.common;

import com.veldetia.mc.node.AuditContainer.AuditState;
import com.veldetia.mc.node.EventRecord;
import com.veldetia.mc.node.Field;
import com.veldetia.mc.node.FieldValue;

import java.util.ArrayList;
import java.util.List;

/**
 * An event record: link metadata, fields and its audit states. Both states start as DEFAULT, which
 * leaves the record to nodebase's own counting; reject() sets the output state to REJECTED, and
 * markAsDone() sets both to DONE once the record has been counted.
 */
public class EventRecordImpl implements EventRecord {

    private String inputId;
    private String inputType;
    private String outputId;
    private String outputType;
    private String sourceId;
    private String inputLink;
    private String additionalKey;
    private FieldValue originalFilename = FieldValue.NULL_VALUE;
    private final List<Field> fields = new ArrayList<Field>();
    private AuditState inputAuditState = AuditState.DEFAULT;
    private AuditState outputAuditState = AuditState.DEFAULT;

    public String getInputId() {
        return inputId;
    }

    public void setInputId(final String inputId) {
        this.inputId = inputId;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(final String inputType) {
        this.inputType = inputType;
    }

    public String getOutputId() {
        return outputId;
    }

    public void setOutputId(final String outputId) {
        this.outputId = outputId;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(final String outputType) {
        this.outputType = outputType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    public String getInputLink() {
        return inputLink;
    }

    public void setInputLink(final String inputLink) {
        this.inputLink = inputLink;
    }

    public String getAdditionalKey() {
        return additionalKey;
    }

    public void setAdditionalKey(final String additionalKey) {
        this.additionalKey = additionalKey;
    }

    public FieldValue getOriginalFilename() {
        return originalFilename;
    }

    public void setOriginalFilename(final FieldValue originalFilename) {
        this.originalFilename = originalFilename;
    }

    /** The record's fields, in order; the list is the record's own. */
    public List<Field> getFields() {
        return fields;
    }

    public void reject(final String rejectLink, final String rejectReason) {
        outputAuditState = AuditState.REJECTED;
    }

    public AuditState getInputAuditState() {
        return inputAuditState;
    }

    public AuditState getOutputAuditState() {
        return outputAuditState;
    }

    public void markAsDone() {
        inputAuditState = AuditState.DONE;
        outputAuditState = AuditState.DONE;
    }

    @Override
    public String toString() {
        return "EventRecord[inputLink=" + inputLink + ", inputId=" + inputId + ", inputType=" + inputType
                + ", outputId=" + outputId + ", outputType=" + outputType + ", sourceId=" + sourceId
                + ", additionalKey=" + additionalKey + ", originalFilename=" + originalFilename + ", fields=" + fields + "]";
    }
}
