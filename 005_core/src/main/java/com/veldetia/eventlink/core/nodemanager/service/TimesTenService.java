/*
 * Declares saving storage-space readings from a DBStruct and deleting readings older than a day
 * count for a host.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;

public interface TimesTenService {

	void saveData(DBStruct ttStorages) throws DBException;

	void cleanup(int days, String host) throws DBException;
}
