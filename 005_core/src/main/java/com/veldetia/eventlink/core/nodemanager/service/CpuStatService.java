/*
 * Declares the operations for storing one host's CPU load-average sample and for deleting that
 * host's samples older than a number of days.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;

public interface CpuStatService
{
	public void saveData(final DBStruct loadAverages) throws DBException;
	public void cleanup(int daysToPreserve) throws DBException;
}
