package com.veldetia.mc.node;

/** A control record, sent between nodes beside the data records. */
public interface ControlRecord extends Record {
}
