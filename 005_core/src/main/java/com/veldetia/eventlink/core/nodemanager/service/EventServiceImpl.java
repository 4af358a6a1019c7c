/*
 * Copies a DBEvent into an Event entity, attaching one EventMessage per DBMessage, and hands it to
 * the EventDao in one call. The DAO must be set through setEventDao before insertEvent runs. DAO
 * errors surface as DBException with message code NODEMANAGER06004.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.EventDao;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBEvent;
import com.veldetia.eventlink.core.nodemanager.dblib.structs.DBMessage;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.Event;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.EventMessage;

import java.util.Iterator;
import java.util.logging.Logger;

public class EventServiceImpl implements EventService
{
	private Logger logger = Logger.getLogger(EventServiceImpl.class.getName());
	private EventDao eventDao;
	/**
	 * @return the eventDao
	 */
	public EventDao getEventDao()
	{
		return eventDao;
	}
	/**
	 * @param eventDao the eventDao to set
	 */
	public void setEventDao(final EventDao eventDao)
	{
		this.eventDao = eventDao;
	}
	public void insertEvent(final DBEvent inputValue) throws DBException
	{
		Event newEvent = new Event();
		// The event type is stored in its String.valueOf text form, so for example 3 becomes "3".
		newEvent.setEventType(String.valueOf(inputValue.eventType));
		newEvent.setHost(inputValue.host);
		newEvent.setMessage(inputValue.message);
		newEvent.setKey(inputValue.key);
		newEvent.setEventTimeGMT(inputValue.eventTime.getGMT());
		newEvent.setEventTimeLocal(inputValue.eventTime.getLocal());
		newEvent.setEventTimeLocalTZ(inputValue.eventTime.getLocalTZ());
		newEvent.setEventTimeSystem(inputValue.eventTime.getSystem());
		newEvent.setEventTimeSystemTZ(inputValue.eventTime.getSystemTZ());
		
		// A value of -1 marks an absent id: the order, node and stream ids are set only for other
		// values, so -1 leaves them at whatever a new Event holds by default.
		if (inputValue.orderID != -1)
			newEvent.setOrderId(inputValue.orderID);
		if (inputValue.nodeID != -1)
			newEvent.setNodeId(new Long(inputValue.nodeID));
		if (inputValue.streamID != -1)
			newEvent.setStreamId(new Long(inputValue.streamID));
		
		// The messages collection is iterated raw, so each element is cast to DBMessage; any other
		// element type throws ClassCastException before the DAO is reached.
		for (Iterator it = inputValue.messages.iterator(); it.hasNext();)
		{
			DBMessage m = (DBMessage) it.next();
				
			EventMessage message = new EventMessage();
			message.setKey(m.key);
			message.setMessage(m.message);
			newEvent.addEventMessage(message);
		}
		try
		{
			this.eventDao.addEvent(newEvent);
		}
		catch (DaoException e)
		{
			throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
		}
	}
}
