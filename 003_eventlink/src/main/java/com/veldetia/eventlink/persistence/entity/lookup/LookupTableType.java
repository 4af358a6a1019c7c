package com.veldetia.eventlink.persistence.entity.lookup;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * One column of a registered lookup table: its name, order, type and mode (the codes of
 * LookupColumnType and LookupColumnMode).
 */
@Embeddable
public class LookupTableType implements Serializable {

    @Column(name = "COLUMN_NAME", nullable = false, length = 32)
    private String columnName;

    @Column(name = "COLUMN_ORDER")
    private Long columnOrder;

    @Column(name = "COLUMN_TYPE")
    private Long columnType;

    @Column(name = "COLUMN_MODE")
    private Long columnMode;

    protected LookupTableType() {
    }
}
