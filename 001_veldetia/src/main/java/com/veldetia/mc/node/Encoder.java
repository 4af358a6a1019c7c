package com.veldetia.mc.node;

/** Event records in, binary files out. */
public interface Encoder extends Application, RecordProcessor {

    /**
     * Binary files encoded from the records are written through this service.
     */
    void setService(BinaryOutputService service);
}
