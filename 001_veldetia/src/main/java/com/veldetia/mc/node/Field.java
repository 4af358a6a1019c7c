package com.veldetia.mc.node;

import java.util.List;

/** A field of a record: a named value, or a block holding sub-fields. */
public interface Field {

    String getName();

    boolean isBlock();

    /**
     * Sub-fields belong to a block; a value field carries getValue instead.
     */
    List<Field> getFields();

    String getValue();
}
