/*
 * Writes ControlRecords to a named Nodebase control link, reusing AdapterNode's metadata setting
 * and field encoding. It also creates empty ControlRecordImpl instances for applications to fill.
 */
package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.AbstractControlRecordService;
import com.veldetia.mc.common.ControlRecordImpl;
import com.veldetia.mc.node.ControlRecord;
import com.veldetia.mc.node.ControlRecordService;

import java.util.logging.Level;
import java.util.logging.Logger;

class ControlRecordServiceImpl extends AbstractControlRecordService implements ControlRecordService {

    private final Logger log = Logger.getLogger(ControlRecordServiceImpl.class.getCanonicalName());

    public void write(final String dstLink, final ControlRecord srcRecord) {
        if (log.isLoggable(Level.FINEST)) {
            log.fine("Writing control record to: " + dstLink);
            log.fine("Output record:\n" + srcRecord);
        }
        // Order matters: a new Nodebase record is started first, then metadata and encoded fields
        // are set on it, and only then is it written to dstLink.
        Nodebase.nb_new_record();
        AdapterNode.setOutputRecordMetadata(srcRecord, dstLink);
        AdapterNode.encode(srcRecord.getFields());
        Nodebase.nb_write_control(dstLink);
    }

    public ControlRecord newRecord() {
        return new ControlRecordImpl();
    }
}
