package com.veldetia.mc.common;

import com.veldetia.mc.node.EventRecordService;

/** Base of the event record services; a runtime supplies write and newRecord. */
public abstract class AbstractEventRecordService implements EventRecordService {
}
