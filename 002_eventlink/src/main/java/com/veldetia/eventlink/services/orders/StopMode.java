/*
 * Names the four ways a stream can be stopped; each constant's mode string equals its own name.
 */
package com.veldetia.eventlink.services.orders;

public enum StopMode {
    ABORT("ABORT"), END("END"), FLUSH("FLUSH"), KILL("KILL");

    /**
     * Matches the constant name case-sensitively, not the mode string; unknown names give null,
     * and a null name throws NullPointerException.
     */
    public static StopMode parseMode(String modeName) {
        for (StopMode t : StopMode.values()) {
            if (modeName.equals(t.name())) {
                return t;
            }
        }

        return null;
    }

    public static boolean exists(String modeName) {
        return parseMode(modeName) == null ? false : true;
    }

    private String mode;

    StopMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

}
