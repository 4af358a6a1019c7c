package com.veldetia.mc.node;

/** Binary files in, binary files out. */
public interface Intermediate extends Application, BinaryInputProcessor {

    /**
     * Binary files made from each input file are written through this service.
     */
    void setService(BinaryOutputService service);
}
