package example;

import com.veldetia.mc.common.FieldImpl;
import com.veldetia.mc.node.BusinessLogic;
import com.veldetia.mc.node.EventRecord;
import com.veldetia.mc.node.EventRecordService;
import com.veldetia.mc.node.Field;
import com.veldetia.mc.node.MessageType;
import com.veldetia.mc.node.NodeContext;

import java.util.Locale;

/**
 * Example node: writes each record to its first output link with the field "name" in upper case,
 * and rejects a record that has no "name" field to the rejected storage "rejected", with a warning
 * message.
 */
public class UppercaseNameNode implements BusinessLogic {

    private EventRecordService service;
    private NodeContext context;
    private String output;

    public void setService(final EventRecordService service) {
        this.service = service;
    }

    public void init(final NodeContext context) {
        this.context = context;
        // Only the first output link is used. A node without output links fails here with
        // ArrayIndexOutOfBoundsException.
        output = context.getOutputLinks()[0];
    }

    public void process(final EventRecord in) {
        final EventRecord out = service.newRecord();
        boolean named = false;
        for (Field field : in.getFields()) {
            // A block field is copied unchanged, even when it is named "name". Every plain "name"
            // field is upper-cased.
            if (!field.isBlock() && field.getName().equals("name")) {
                final FieldImpl upper = new FieldImpl("name");
                // Locale.ROOT keeps the result independent of the default locale, where the
                // Turkish rules would change 'i'.
                upper.setValue(field.getValue().toUpperCase(Locale.ROOT));
                // Only the copy in out gets the new field. The input record keeps its original
                // one.
                field = upper;
                named = true;
            }
            out.getFields().add(field);
        }
        if (named) {
            service.write(output, out);
        } else {
            // The fields already copied into out are dropped. Only the input record goes to the
            // rejected storage.
            in.reject("rejected", "record has no name field");
            context.writeMessage(MessageType.WARNING, "A record without a name field was rejected.");
        }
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
