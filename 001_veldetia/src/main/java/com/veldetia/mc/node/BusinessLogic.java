package com.veldetia.mc.node;

/** Records in, records out. */
public interface BusinessLogic extends Application, RecordProcessor {

    /**
     * Records are written to output links through this service.
     */
    void setService(EventRecordService service);
}
