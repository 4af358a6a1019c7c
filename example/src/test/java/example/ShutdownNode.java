/*
 * A test node that does nothing except write the INFO message "prepareShutdown was called" through
 * the context stored by init when prepareShutdown runs. Its record, flush, end, pause, resume and
 * request methods are all empty.
 */
package example;

import com.veldetia.mc.node.BusinessLogic;
import com.veldetia.mc.node.EventRecord;
import com.veldetia.mc.node.EventRecordService;
import com.veldetia.mc.node.LifecycleAware;
import com.veldetia.mc.node.MessageType;
import com.veldetia.mc.node.NodeContext;

/** A node that writes a message when it is told to prepare for shutdown. */
public class ShutdownNode implements BusinessLogic, LifecycleAware {

    private NodeContext context;

    /**
     * The record service is not kept, because process writes no records.
     */
    public void setService(final EventRecordService service) {
    }

    public void init(final NodeContext context) {
        this.context = context;
    }

    public void prepareShutdown() {
        context.writeMessage(MessageType.INFO, "prepareShutdown was called");
    }

    public void process(final EventRecord record) {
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
