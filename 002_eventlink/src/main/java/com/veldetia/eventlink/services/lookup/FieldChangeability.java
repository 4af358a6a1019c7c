/*
 * Maps the two-letter changeability codes to constants and back. toString returns the code, so
 * fromString(c.toString()) gives back c for every constant.
 */
package com.veldetia.eventlink.services.lookup;

public enum FieldChangeability {

    READ_WRITE("RW"),
    WRITE_ONCE("WO"),
    READ_ONLY("RO");

    private String changeabilityString;

    public static FieldChangeability fromString(String changeability) {
        for (FieldChangeability c : FieldChangeability.values()) {
            // Matching is exact and case-sensitive, so "rw" is rejected. A null argument matches
            // nothing and ends in the exception below.
            if (c.changeabilityString.equals(changeability)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Invalid changeability value: " + changeability);
    }

    private FieldChangeability(String changeability) {
        this.changeabilityString = changeability;
    }

    @Override
    public String toString() {
        return changeabilityString;
    }
}
