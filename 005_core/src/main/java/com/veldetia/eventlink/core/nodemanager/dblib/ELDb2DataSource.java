/*
 * DB2 data source that runs the password given to setPassword through AESUtil.decrypt before
 * handing it to the DB2 driver, and that accepts an AlarmLoader as ELDynamicDataSource requires.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;
import com.ibm.db2.jcc.DB2DataSource;

@ExcludeObfuscate
public class ELDb2DataSource extends DB2DataSource implements ELDynamicDataSource {

	private AlarmLoader alarmLoader;

	public void setAlarmLoader(AlarmLoader alarmLoader) {
		this.alarmLoader = alarmLoader;
	}

	@Override
	public synchronized void setPassword(String password) {
		super.setPassword(AESUtil.decrypt(password));
	}

}
