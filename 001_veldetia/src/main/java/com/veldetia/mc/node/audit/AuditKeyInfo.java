package com.veldetia.mc.node.audit;

/** An audit key and its value. */
public interface AuditKeyInfo {

    /**
     * A key and value pair, reported as one audit key.
     */
    String getKey();

    String getValue();
}
