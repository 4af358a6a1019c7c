package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.EventRecordImpl;

/**
 * Event record whose reject goes straight to Nodebase with the given link and reason.
 */
public class NodebaseEnrichedEventRecord extends EventRecordImpl {

    public void reject(String rejectLink, String rejectReason) {
        Nodebase.nb_reject(rejectLink, rejectReason);
    }
}
