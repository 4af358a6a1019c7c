package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.Event;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Persistence access for events.
 */
public interface EventDao {

	/**
	 * Returns the EntityManager instance used by this DAO.
	 * 
	 * @return EntityManager the instance used by this DAO
	 */
	EntityManager getEntityManager();
	
	/**
	 * Saves the given event.
	 * 
	 * @param event the added event object
	 * 
	 */
	void addEvent(Event event) throws DaoException;
	
	/**
	 * Returns every stored event with no filtering.
	 */
	List<Event> findAllEvents() throws DaoException;
	
}
