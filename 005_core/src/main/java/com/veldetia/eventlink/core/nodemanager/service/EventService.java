/*
 * Declares the single operation for persisting an event record passed in as a DBEvent.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;

public interface EventService
{
	public void insertEvent(final DBEvent inputValue) throws DBException;
}
