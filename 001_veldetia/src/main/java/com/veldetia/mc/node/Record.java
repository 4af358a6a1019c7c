package com.veldetia.mc.node;

import java.util.List;

/** A record with its link metadata and its fields. */
public interface Record {

    String getInputId();

    String getInputLink();

    String getInputType();

    String getOutputId();

    String getOutputType();

    String getAdditionalKey();

    String getSourceId();

    /**
     * An object, not a String: NULL_VALUE stands for a record with no original filename.
     */
    FieldValue getOriginalFilename();

    List<Field> getFields();
}
