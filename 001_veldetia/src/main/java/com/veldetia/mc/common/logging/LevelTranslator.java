package com.veldetia.mc.common.logging;

import com.veldetia.mc.node.impl.NodebaseConstants;

import java.util.logging.Level;

/**
 * Translates between nodebase diagnostic levels and java.util.logging levels. nodebase writes a
 * diagnostic of level d when d is at most the node's diagnostic level: MIN_INFO (10) for INFO and
 * above, LOGICAL_INFO (50) for CONFIG and FINE, DETAILED_INFO (90) for FINER and FINEST.
 */
public final class LevelTranslator {

    private LevelTranslator() {
    }

    /** The Java level that lets through the records nodebase writes at the given diagnostic level. */
    public static Level nodebaseToJava(final int diagnosticLevel) {
        // Checked from the highest level down: 90 and above gives FINEST, 50 to 89 FINE, 10 to 49
        // INFO.
        if (diagnosticLevel >= NodebaseConstants.DETAILED_INFO) {
            return Level.FINEST;
        }
        if (diagnosticLevel >= NodebaseConstants.LOGICAL_INFO) {
            return Level.FINE;
        }
        if (diagnosticLevel >= NodebaseConstants.MIN_INFO) {
            return Level.INFO;
        }
        // Below MIN_INFO nodebase writes nothing, so nothing is let through.
        return Level.OFF;
    }

    /** The diagnostic level at which nodebase writes a record of the given Java level. */
    public static int javaToNodebase(final Level level) {
        // Compares intValue, so custom levels fall in too; WARNING and SEVERE go with INFO, CONFIG
        // with FINE.
        if (level.intValue() >= Level.INFO.intValue()) {
            return NodebaseConstants.MIN_INFO;
        }
        if (level.intValue() >= Level.FINE.intValue()) {
            return NodebaseConstants.LOGICAL_INFO;
        }
        return NodebaseConstants.DETAILED_INFO;
    }
}
