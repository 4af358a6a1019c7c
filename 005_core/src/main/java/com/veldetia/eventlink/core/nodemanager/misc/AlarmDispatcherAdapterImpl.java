/*
 * Implements the alarm adapter over the alarm library. start gets a handler manager, registers one
 * AdAlarmHandler configured from the given settings and keeps the manager's sender, which
 * sendAlarm then uses directly. stop removes that handler by the id that start saved.
 */
package com.veldetia.eventlink.core.nodemanager.misc;

import com.veldetia.cs.alarm.AlarmException;
import com.veldetia.cs.alarm.AlarmHandlerHelper;
import com.veldetia.cs.alarm.AlarmHandlerManager;
import com.veldetia.cs.alarm.AlarmProducer;
import com.veldetia.cs.alarm.AlarmSendFailure;
import com.veldetia.cs.alarm.AlarmSeverity;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeObfuscate
public class AlarmDispatcherAdapterImpl implements AlarmDispatcherAdapter {
		
	private AlarmHandlerManager manager;
	private AlarmProducer sender;
	private Logger log = Logger.getLogger(this.getClass().getName());
	private String handlerId = null;
	
	@Override
	public void sendAlarm(AlarmSeverity severity, String msgKey, String msg) throws AlarmSendFailure{
		// Requires start to have run, since sender is null until then.
		sender.sendAlarm(severity, msgKey, msg);
	}

	@Override
	public void start(String host, String product, String component, String adHost, String adPort, String adVersion, String adErrlibCategories, String adErrlibConfig) throws AlarmException {
		
		manager = AlarmHandlerHelper.getHandlerManager(host, product, component);
        Properties prop = new Properties();
        prop.setProperty("alarm.ad.host", adHost);
        prop.setProperty("alarm.ad.port", adPort);
        prop.setProperty("alarm.ad.version", adVersion);

        // Categories and config are optional and left unset when null, because Properties cannot
        // hold null values.
        if(adErrlibCategories!=null)
        	prop.setProperty("alarm.ad.errlib.categories", adErrlibCategories);

        if(adErrlibConfig!=null)
        	prop.setProperty("alarm.ad.errlib.config", adErrlibConfig);
        
        handlerId = manager.addAlarmHandler("com.veldetia.cs.alarm.ad.AdAlarmHandler", prop);
        sender = manager.getAlarmSender();
    }

	@Override
	public void stop() {
		// Does nothing if start never ran; a failed removal is logged at FINE and not rethrown.
		if(manager!=null)
		{
			try {
				manager.removeAlarmHandler(handlerId);
			} catch (AlarmException e) {
				log.log(Level.FINE, "Failed to remove AD handler.", e);
			}
		}
	}

}
