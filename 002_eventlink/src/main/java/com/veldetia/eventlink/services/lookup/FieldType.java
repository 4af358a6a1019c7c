/*
 * Maps lowercase field-type names such as "drop-down-list" to constants and back through toString.
 * An unknown or differently cased name throws IllegalArgumentException.
 */
package com.veldetia.eventlink.services.lookup;

public enum FieldType {

    STRING("string"),
    DATE("date"),
    DATETIME("datetime"),
    CHECK_BOX("checkbox"),
    DROP_DOWN_LIST("drop-down-list"),
    DROPT_DOWN_TABLE("drop-down-table");

    private String typeString;

    public static FieldType fromString(String type) {
        for (FieldType t : FieldType.values()) {
            // A null type matches no constant, so it falls through to the exception.
            if (t.typeString.equals(type)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    private FieldType(String type) {
        this.typeString = type;
    }

    @Override
    public String toString() {
        return typeString;
    }
}
