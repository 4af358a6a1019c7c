/*
 * A PostgreSQL simple data source whose password setter passes each given value through
 * AESUtil.decrypt before storing it, so configuration must supply the password in encrypted form.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;

import org.postgresql.ds.PGSimpleDataSource;

@ExcludeObfuscate
public class ELPostgreSQLDataSource extends PGSimpleDataSource implements ELDynamicDataSource {

	private static final long serialVersionUID = 1000L;

	private AlarmLoader alarmLoader;

	public void setAlarmLoader(AlarmLoader alarmLoader) {
		this.alarmLoader = alarmLoader;
	}

	@Override
	public void setPassword(String password) {
		super.setPassword(AESUtil.decrypt(password));
	}

}
