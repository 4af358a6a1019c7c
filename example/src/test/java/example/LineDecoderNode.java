/*
 * Decodes binary input into one record per line, each holding a single field named "line".
 * Ordinary lines are written to the first output link, a line "bad" is rejected to the storage
 * "rejected", and a line "fail" throws a PermanentException that ends the processing. commit does
 * nothing, while rollback writes an INFO message through the context stored by init, so init has
 * to run before any rollback.
 */
package example;

import com.veldetia.mc.common.FieldImpl;
import com.veldetia.mc.node.BinaryInput;
import com.veldetia.mc.node.Decoder;
import com.veldetia.mc.node.EventRecord;
import com.veldetia.mc.node.EventRecordService;
import com.veldetia.mc.node.MessageType;
import com.veldetia.mc.node.NodeContext;
import com.veldetia.mc.node.PermanentException;
import com.veldetia.mc.node.TransactionAware;
import com.veldetia.mc.node.TransactionContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * A decoder that makes a record of each input line: a line "bad" is rejected, a line "fail" fails
 * the node, whose rollback writes a message.
 */
public class LineDecoderNode implements Decoder, TransactionAware {

    private EventRecordService service;
    private NodeContext context;

    public void setService(final EventRecordService service) {
        this.service = service;
    }

    public void init(final NodeContext context) {
        this.context = context;
    }

    public void process(final BinaryInput input) throws Exception {
        // ISO-8859-1 maps each byte to one character, so any byte sequence decodes; lines end at
        // \n, \r or \r\n.
        final BufferedReader lines = new BufferedReader(new InputStreamReader(input.getInput(), "ISO-8859-1"));
        for (String line; (line = lines.readLine()) != null;) {
            if (line.equals("fail")) {
                // Lines before "fail" have already been written or rejected; the lines after it
                // are never read.
                throw new PermanentException("failing line");
            }
            final EventRecord record = service.newRecord();
            final FieldImpl field = new FieldImpl("line");
            field.setValue(line);
            record.getFields().add(field);
            // A rejected record is not written to the output link.
            if (line.equals("bad")) {
                record.reject("rejected", "bad line");
            } else {
                // Indexes the first output link, so the node needs at least one.
                service.write(context.getOutputLinks()[0], record);
            }
        }
    }

    public void commit(final TransactionContext transaction) {
    }

    public void rollback(final TransactionContext transaction, final int errorCode, final String errorMessage) {
        context.writeMessage(MessageType.INFO, "rollback was called");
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
