/*
 * Records events by building a DBEvent from a chained ELMessage, writing each message to the trace
 * log, storing the event through the event service and then passing it to the alarm loader. Every
 * public overload routes through one synchronized helper, filling any ID it does not receive with
 * -1, which the alarm loader treats as "no stream or node context". The host, trace log, alarm
 * loader and event service must be set before any event is added.
 */
package com.veldetia.eventlink.core.nodemanager.event;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBMessage;
import com.veldetia.eventlink.core.nodemanager.service.EventService;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

@ExcludeObfuscate
public class EventLoaderImpl implements EventLoader {
	private String host;

	private TraceLog traceLog;
	private AlarmLoader alarmLoader;
	private DataSource dataSource;
	private EventService eventService;

	private static Logger logger = Logger.getLogger(EventLoaderImpl.class.getName());

	@Override
	@ExcludeObfuscate
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	@ExcludeObfuscate
	public void setTraceLog(TraceLog traceLog) {
		this.traceLog = traceLog;
	}

	@Override
	@ExcludeObfuscate
	public void setAlarmLoader(AlarmLoader alarmLoader) {
		this.alarmLoader = alarmLoader;
	}

	/**
	 * Synchronized, so the trace lines and the insert for one event are not interleaved with those
	 * of another event.
	 */
	private synchronized void pAddEvent(ELMessage emsg, char eventType, Date time, long orderID, long streamID,
			long nodeID) {
		DBEvent event = new DBEvent();
		event.eventType = eventType;
		event.eventTime = new DBDate(time);
		event.host = host;
		event.orderID = orderID;
		event.streamID = streamID;
		event.nodeID = nodeID;
		event.message = emsg.text;
		event.key = emsg.key;
		traceLog.log(emsg.key + " " + emsg.text, streamID, nodeID, "" + eventType);
		// The top message is stored on the event itself, and only the messages chained after it go
		// into the list. Example: A→B→C gives message A, the list [B, C] and three trace lines.
		emsg = emsg.message;

		while (emsg != null) {
			DBMessage msg = new DBMessage();
			msg.key = emsg.key;
			msg.message = emsg.text;
			event.messages.add(msg);
			traceLog.log(emsg.key + " " + emsg.text, streamID, nodeID, eventType + "");
			emsg = emsg.message;
		}
		// A failed insert is only logged, and the alarm below is still sent.
		try {
			eventService.insertEvent(event);
		} catch (DBException e) {
			logger.log(Level.WARNING, "Event insert failed.", e);
		}
		alarmLoader.sendAlarm(event);
	}

	public EventService getEventService() {
		return eventService;
	}

	public void setEventService(EventService eventService) {
		this.eventService = eventService;
	}

	@Override
	public void addEvent(ELMessage emsg, char eventType, Date time) {
		// -1 marks every ID as unknown; only this overload and the ones after it supply real
		// values.
		pAddEvent(emsg, eventType, time, -1, -1, -1);
	}

	@Override
	public void addEvent(ELMessage emsg, char eventType, Date time, long streamID) {
		pAddEvent(emsg, eventType, time, -1, streamID, -1);
	}

	@Override
	public void addEvent(ELMessage emsg, char eventType, Date time, long streamID, long nodeID) {
		pAddEvent(emsg, eventType, time, -1, streamID, nodeID);
	}

	@Override
	public void addOrderEvent(ELMessage emsg, char eventType, Date time, long orderID) {
		pAddEvent(emsg, eventType, time, orderID, -1, -1);
	}

	@Override
	public void addOrderEvent(ELMessage emsg, char eventType, Date time, long orderID, long streamID) {
		pAddEvent(emsg, eventType, time, orderID, streamID, -1);
	}

	@Override
	public void addOrderEvent(ELMessage emsg, char eventType, Date time, long orderID, long streamID, long nodeID) {
		pAddEvent(emsg, eventType, time, orderID, streamID, nodeID);
	}
}
