/*
 * Gives each reprocessing priority a one-character string code. Jackson writes the code out
 * through getValue and reads it back through fromString.
 */
package com.veldetia.eventlink.services.rejected_data;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum ReprocessingPriority {
    PRIOR_TO_NEW_DATA("1"),
    NORMAL("2"),
    WHEN_IDLE("3");
    private String value;

    private ReprocessingPriority(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static ReprocessingPriority fromString(String val) {
        // Matches the code without regard to case. Any unknown code, or null, yields null instead
        // of throwing.
        for (ReprocessingPriority rp : values()) {
            if (rp.getValue().equalsIgnoreCase(val)) {
                return rp;
            }
        }
        return null;
    }
}
