/*
 * Writes event records to a named output link through Nodebase and creates new records of a
 * Nodebase-aware type. A write runs a fixed sequence: it starts a new Nodebase record, sets the
 * output metadata for the link, encodes the fields, updates the audit, writes to the link, and
 * finally marks the source record as done.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.AbstractEventRecordService;
import com.veldetia.mc.common.EventRecordImpl;
import com.veldetia.mc.node.EventRecord;
import com.veldetia.mc.node.EventRecordService;

import java.util.logging.Level;
import java.util.logging.Logger;

class EventRecordServiceImpl extends AbstractEventRecordService implements EventRecordService {

    private static final Logger logger = Logger.getLogger(EventRecordServiceImpl.class.getCanonicalName());

    public void write(String dstLink, EventRecord srcRecord) {

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Writing record to: {0}", dstLink);
            logger.log(Level.FINEST, "Output record:\n{0}", srcRecord);
        }

        // Keep this order: the record is started before metadata, fields and audit are set, and
        // nb_write_record comes only after all of them.
        Nodebase.nb_new_record();

        AdapterNode.setOutputRecordMetadata(srcRecord, dstLink);

        AdapterNode.encode(srcRecord.getFields());

        AdapterNode.updateAudit(srcRecord);

        Nodebase.nb_write_record(dstLink);

        //mark the record as done processing
        ((EventRecordImpl) srcRecord).markAsDone();
    }

    public EventRecord newRecord() {

        // Records created here are NodebaseEnrichedEventRecord, so a reject on them goes to
        // Nodebase.
        return new NodebaseEnrichedEventRecord();
    }

}
