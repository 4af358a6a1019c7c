/*
 * Checks that AdapterNodeSingleton.injectNodeLogger puts the logger named after the node's
 * canonical class name into every @NodeLogger field, including a private one declared in a
 * superclass, and leaves unannotated fields null. It also checks that an annotated field whose
 * type can't hold a Logger makes the injection throw a RuntimeException caused by
 * IllegalArgumentException.
 */
package com.veldetia.eventlink.node;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.veldetia.mc.node.Application;
import com.veldetia.mc.node.NodeContext;
import com.veldetia.mc.node.util.NodeLogger;

import java.util.logging.Logger;

import org.junit.Test;

public class AdapterNodeSingletonTest {

    public static class BaseNode implements Application {
        @NodeLogger
        private Logger baseLog;

        public void init(final NodeContext context) {
        }

        public void flush() {
        }

        public void end() {
        }

        public void pause(final int reason) {
        }

        public void resume(final int reason) {
        }

        public void request(final String request) {
        }
    }

    public static class ExampleNode extends BaseNode {
        @NodeLogger
        Logger log;
        /**
         * Carries no annotation, so it must still be null after the injection.
         */
        Logger other;
    }

    public static class WrongTypeNode extends BaseNode {
        @NodeLogger
        String log;
    }

    @Test
    public void nodeLoggerFieldsGetTheLoggerOfTheNodeClass() throws Exception {
        final ExampleNode node = new ExampleNode();
        new AdapterNodeSingleton().injectNodeLogger(node);
        final Logger expected = Logger.getLogger(ExampleNode.class.getCanonicalName());
        assertSame(expected, node.log);
        // baseLog is private to BaseNode, so it is read by reflection; finding the ExampleNode
        // logger there shows the name comes from the runtime class, not from the declaring class.
        final java.lang.reflect.Field baseLog = BaseNode.class.getDeclaredField("baseLog");
        baseLog.setAccessible(true);
        assertSame(expected, baseLog.get(node));
        assertNull(node.other);
    }

    @Test
    public void aNodeLoggerFieldOfAnotherTypeFailsTheInjection() {
        try {
            new AdapterNodeSingleton().injectNodeLogger(new WrongTypeNode());
            fail();
        } catch (final RuntimeException e) {
            // The cause is checked: Field.set rejects a Logger for a String field with
            // IllegalArgumentException, which the test expects wrapped in the RuntimeException.
            assertSame(IllegalArgumentException.class, e.getCause().getClass());
        }
    }
}
