/*
 * Gives each diagnostic level a string code. fromString finds a level by its code without regard
 * to case and returns null for an unknown code. The code "*" maps to DEFAULT, which
 * ExecutionSettingsDto treats as keeping the current level.
 */
package com.veldetia.eventlink.services.streams;

public enum DiagnosticLevel {
    DEFAULT("*"),
    NONE("0"),
    LOW("10"),
    MEDIUM("50"),
    HIGH("90");
    private String level;

    private DiagnosticLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
    
    public static DiagnosticLevel fromString(String val) {
        for (DiagnosticLevel level : values()) {
            if (level.getLevel().equalsIgnoreCase(val)) {
                return level;
            }
        }
        return null;
    }
}
