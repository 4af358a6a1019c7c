/*
 * Holds the link metadata and the ordered field list shared by event and control records: plain
 * getters and setters with no checks, one live field list, and a toString that the
 * ControlRecordImpl and EventRecordImpl subclasses prefix with their own name.
 */
package com.veldetia.mc.common;

import com.veldetia.mc.node.Field;
import com.veldetia.mc.node.FieldValue;
import com.veldetia.mc.node.Record;

import java.util.ArrayList;
import java.util.List;

/** The link metadata and fields that event and control records share. */
public abstract class RecordImpl implements Record {

    /**
     * These String members start null and change only through their setters, which accept any
     * value, null included.
     */
    private String inputId;
    private String inputType;
    private String outputId;
    private String outputType;
    private String sourceId;
    private String inputLink;
    private String additionalKey;
    /**
     * Starts as FieldValue.NULL_VALUE, the shared no-value marker compared by identity, so a
     * record never given a filename still returns a non-null FieldValue.
     */
    private FieldValue originalFilename = FieldValue.NULL_VALUE;
    /**
     * No setter exists for the list, so fields are added, removed or reordered through what
     * getFields returns.
     */
    private final List<Field> fields = new ArrayList<Field>();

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

    @Override
    public String toString() {
        // For example, a control record with only inputLink set prints as
        // ControlRecord[inputLink=in1, inputId=null, ...]. A NULL_VALUE filename prints as null
        // through FieldValue.toString. Each field prints as name=value, or as name followed by its
        // sub-fields when it is a block.
        return "[inputLink=" + inputLink + ", inputId=" + inputId + ", inputType=" + inputType
                + ", outputId=" + outputId + ", outputType=" + outputType + ", sourceId=" + sourceId
                + ", additionalKey=" + additionalKey + ", originalFilename=" + originalFilename + ", fields=" + fields + "]";
    }
}
