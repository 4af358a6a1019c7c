/*
 * Saves and lists Event entities and exposes the inherited EntityManager em.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.Event;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

public class EventDaoImpl extends AbstractDao implements EventDao {

	private Logger log = Logger.getLogger(EventDaoImpl.class.getName());

	public void addEvent(Event event) throws DaoException {
		super.save(event);
	}
	
	public List<Event> findAllEvents() throws DaoException {
		// Names the entity as Event directly rather than through a class name, unlike the other
		// DAOs here.
		return super.find("from Event", null);
	}

	public EntityManager getEntityManager() {
		return em;
	}


}
