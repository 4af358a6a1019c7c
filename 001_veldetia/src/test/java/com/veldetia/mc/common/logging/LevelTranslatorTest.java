/*
 * Tests how LevelTranslator maps between Nodebase diagnostic levels and java.util.logging levels,
 * and how NodebaseLogHandler filters and formats records. For each diagnostic level, a handler set
 * to the translated Java level must pass exactly the records whose level translates back to no
 * more than that diagnostic level.
 */
package com.veldetia.mc.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldetia.mc.node.impl.NodebaseLogHandler;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

/** The levels as the adapter's initLogger and NodebaseLogHandler use them. */
public class LevelTranslatorTest {

    private static final Level[] LEVELS = { Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG,
            Level.FINE, Level.FINER, Level.FINEST };

    @Test
    public void theHandlerPassesExactlyWhatNodebaseWritesAtTheDiagnosticLevel() {
        // Besides 10, 50 and 90, which the round-trip test also uses, the list takes 0 and 100, so
        // the filtering check also covers those ends.
        for (final int diagnosticLevel : new int[] { 0, 10, 30, 50, 90, 100 }) {
            final NodebaseLogHandler handler = new NodebaseLogHandler();
            handler.setLevel(LevelTranslator.nodebaseToJava(diagnosticLevel));
            for (final Level level : LEVELS) {
                final boolean written = LevelTranslator.javaToNodebase(level) <= diagnosticLevel;
                assertEquals(diagnosticLevel + " " + level, written, handler.isLoggable(new LogRecord(level, "m")));
            }
        }
    }

    @Test
    public void theNodebaseLevelsComeBackUnchanged() {
        // Only these three diagnostic levels are required to come back unchanged after translation
        // to Java and back.
        for (final int diagnosticLevel : new int[] { 10, 50, 90 }) {
            assertEquals(diagnosticLevel, LevelTranslator.javaToNodebase(LevelTranslator.nodebaseToJava(diagnosticLevel)));
        }
    }

    @Test
    public void aLoggedExceptionReachesTheDiagnosticsWithItsStackTrace() {
        // The message has a MessageFormat placeholder. The formatted text must therefore start
        // with the level and logger name followed by the filled-in message, then include the
        // exception line and a stack frame from this test.
        final LogRecord record = new LogRecord(Level.SEVERE, "Exception in {0}");
        record.setParameters(new Object[] { "process" });
        record.setLoggerName("node.Example");
        record.setThrown(new IllegalStateException("no input"));
        final String text = new NodebaseLogHandler().getFormatter().format(record);
        assertTrue(text, text.startsWith("SEVERE node.Example: Exception in process"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: no input"));
        assertTrue(text, text.contains("at com.veldetia.mc.common.logging.LevelTranslatorTest"));
    }
}
