/*
 * Contract for recording events raised by the node manager. Each overload takes a message, a
 * one-character type and a time, and they differ only in which order, stream and node IDs they
 * supply. The setters provide the host name, trace log and alarm loader used when an event is
 * recorded.
 */
package com.veldetia.eventlink.core.nodemanager.event;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.trace.TraceLog;

import java.util.Date;

public interface EventLoader {
	public void setHost(String host);

	public void setTraceLog(TraceLog traceLog);

	public void setAlarmLoader(AlarmLoader alarmLoader);

	public void addEvent(ELMessage msg, char type, Date time);

	public void addEvent(ELMessage msg, char type, Date time, long streamID);

	public void addEvent(ELMessage msg, char type, Date time, long streamID, long nodeID);

	public void addOrderEvent(ELMessage msg, char type, Date time, long orderID);

	public void addOrderEvent(ELMessage msg, char type, Date time, long orderID, long streamID);

	public void addOrderEvent(ELMessage msg, char type, Date time, long orderID, long streamID, long nodeID);
}
