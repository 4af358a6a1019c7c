/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the set of alarm handlers of one component; its sender hands each alarm to every handler.
 */
package com.veldetia.cs.alarm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AlarmHandlerManager {

	private final String host;
	private final String product;
	private final String component;
	private final Map<String, AlarmHandler> handlers = new LinkedHashMap<String, AlarmHandler>();
	private int handlerCount;

	AlarmHandlerManager(String host, String product, String component) {
		this.host = host;
		this.product = product;
		this.component = component;
	}

	/**
	 * Creates and initialises a handler of the named AlarmHandler class.
	 *
	 * @return the id by which the handler is removed
	 */
	public synchronized String addAlarmHandler(String handlerClassName, Properties properties) throws AlarmException {
		AlarmHandler handler;
		try {
			handler = (AlarmHandler) Class.forName(handlerClassName).newInstance();
		} catch (Exception e) {
			throw new AlarmException("Cannot create alarm handler " + handlerClassName + ": " + e, e);
		}
		handler.init(host, product, component, properties);
		String id = handlerClassName + "#" + (++handlerCount);
		handlers.put(id, handler);
		return id;
	}

	public synchronized void removeAlarmHandler(String id) throws AlarmException {
		AlarmHandler handler = handlers.remove(id);
		if (handler == null) {
			throw new AlarmException("No alarm handler " + id);
		}
		handler.close();
	}

	/**
	 * Sends each alarm to every handler present at the time; the first failure is thrown after all
	 * handlers have had the alarm.
	 */
	public AlarmProducer getAlarmSender() {
		return new AlarmProducer() {
			public void sendAlarm(AlarmSeverity severity, String key, String text) throws AlarmSendFailure {
				AlarmHandler[] current;
				synchronized (AlarmHandlerManager.this) {
					current = handlers.values().toArray(new AlarmHandler[0]);
				}
				AlarmSendFailure failure = null;
				for (AlarmHandler handler : current) {
					try {
						handler.handleAlarm(severity, key, text);
					} catch (AlarmSendFailure e) {
						if (failure == null) failure = e;
					}
				}
				if (failure != null) throw failure;
			}
		};
	}
}
