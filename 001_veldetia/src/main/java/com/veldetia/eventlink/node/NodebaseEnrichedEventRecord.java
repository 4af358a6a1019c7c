package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.EventRecordImpl;

/**
 * Event record whose reject goes straight to Nodebase with the given link and reason. Without an
 * input record (a decoder's or collector's record) the record goes to Nodebase as the output record
 * first, and that is the record Nodebase rejects.
 */
public class NodebaseEnrichedEventRecord extends EventRecordImpl {

    public void reject(String rejectLink, String rejectReason) {
        if (Nodebase.nb_input_record_exists() != 1) {
            Nodebase.nb_new_record();
            AdapterNode.setOutputRecordMetadata(this, rejectLink);
            AdapterNode.encode(getFields());
        }
        Nodebase.nb_reject(rejectLink, rejectReason);
    }
}
