package com.veldetia.mc.common;

import com.veldetia.mc.node.Field;

import java.util.ArrayList;
import java.util.List;

/** A field: a value, or once marked as a block, a list of sub-fields. */
public class FieldImpl implements Field {

    private final String name;
    /**
     * Once set, block never goes back to false; the value and sub-fields are both kept whatever
     * the flag.
     */
    private boolean block;
    private String value;
    private final List<Field> fields = new ArrayList<Field>();

    public FieldImpl(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isBlock() {
        return block;
    }

    public void markAsBlock() {
        block = true;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    /** The sub-fields, in order; the list is the field's own, so adding to it adds sub-fields. */
    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        // A block prints as its name and sub-field list, e.g. "a[b=1, c=2]"; a value prints
        // "name=value", "null" when unset.
        return block ? name + fields : name + "=" + value;
    }
}
