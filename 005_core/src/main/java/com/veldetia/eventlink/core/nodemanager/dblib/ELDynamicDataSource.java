/*
 * Common contract for the vendor data sources, letting an AlarmLoader be set on each.
 */
package com.veldetia.eventlink.core.nodemanager.dblib;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.event.AlarmLoader;

public interface ELDynamicDataSource {
	@ExcludeObfuscate
	void setAlarmLoader(AlarmLoader alarmLoader);
}
