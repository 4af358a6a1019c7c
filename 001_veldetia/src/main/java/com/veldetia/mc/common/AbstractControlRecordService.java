package com.veldetia.mc.common;

import com.veldetia.mc.node.ControlRecordService;

/** Base of the control record services; a runtime supplies write and newRecord. */
public abstract class AbstractControlRecordService implements ControlRecordService {
}
