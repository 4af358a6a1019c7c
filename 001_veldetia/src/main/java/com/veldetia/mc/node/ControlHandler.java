package com.veldetia.mc.node;

/** A node that receives the control records of its input links. */
public interface ControlHandler {

    /**
     * The service handleControl uses to make and write control records.
     */
    void setControlService(ControlRecordService service);

    void handleControl(ControlRecord record) throws Exception;
}
