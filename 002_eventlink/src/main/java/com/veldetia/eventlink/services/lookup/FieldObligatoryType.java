/*
 * Maps the obligatory-type codes to constants, with null standing for NOT_OBLIGATORY in both
 * directions. toString of that constant returns null, and fromString(null) returns that constant.
 */
package com.veldetia.eventlink.services.lookup;

public enum FieldObligatoryType {

    NOT_OBLIGATORY(null),
    PRIMARY_KEY_COLUMN("K"),
    VALUE_REQUIRED("R");

    private String typeString;

    public static FieldObligatoryType fromString(String obligatoryType) {
        if (obligatoryType == null) {
            return NOT_OBLIGATORY;
        }
        for (FieldObligatoryType c : FieldObligatoryType.values()) {
            // The argument sits on the left of equals because NOT_OBLIGATORY holds a null code. A
            // null argument never reaches this loop, since it is handled above.
            if (obligatoryType.equals(c.typeString)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Invalid obligatory type: " + obligatoryType);
    }

    private FieldObligatoryType(String obligatoryType) {
        this.typeString = obligatoryType;
    }

    @Override
    public String toString() {
        return typeString;
    }
}
