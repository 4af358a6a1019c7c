package com.veldetia.eventlink.persistence.entity.lookup;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * One column of a registered lookup table: its name, order, type and mode (the codes of
 * LookupColumnType and LookupColumnMode).
 */
@Embeddable
public class LookupTableType implements Serializable {

    /**
     * The column name is the identity used by equals and hashCode, so it must be set and unique
     * within one table's columns.
     */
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

    /**
     * Equal when of the same class with its column name, the key of its row within the owner's collection,
     * so that Hibernate matches the elements of a loaded set with their snapshot.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LookupTableType other = (LookupTableType) obj;
        // Order, type and mode are left out, so editing them keeps the element the same one within
        // the set.
        return Objects.equals(columnName, other.columnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName);
    }
}
