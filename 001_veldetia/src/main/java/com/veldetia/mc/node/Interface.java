package com.veldetia.mc.node;

/** A synchronous interface on records; a commit is requested on every timer tick. */
public interface Interface extends Application, RecordProcessor {

    /**
     * Records are written to output links through this service.
     */
    void setService(EventRecordService service);
}
