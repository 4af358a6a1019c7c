package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ELMessage;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.hibernate.SessionFactory;

/**
 * Base for JPA DAOs; every PersistenceException is wrapped in a DaoException carrying message code
 * NODEMANAGER06004.
 */
public abstract class AbstractDao {
	
	protected static final String EL_MSG_GENERAL_DB_FAILURE = "NODEMANAGER06004";

	@SuppressWarnings("unused")
	private SessionFactory sessionFactory;

	@PersistenceContext
	protected EntityManager em;

	/**
	 * Saves a new entity to the DB
	 * @param obj
	 * @throws DaoException
	 */
	protected void save(Serializable obj) throws DaoException {
		try {
			em.persist(obj);
			// Flushing here raises constraint failures inside this try, where they are wrapped,
			// rather than later at commit.
			em.flush();
		} catch (PersistenceException e) {
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}
	
	/**
	 * Saves entity if it is new, otherwise updates it in DB
	 * @param obj
	 * @return
	 * @throws DaoException
	 */
	protected Object update(Serializable obj) throws DaoException {
		try {
			// The merged managed copy is returned, so the returned object is the instance
			// attached to the context.
			Object merged = em.merge(obj);
			em.flush();
			return merged;
		} catch (PersistenceException e) {
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}
	
	/**
	 * Executes a JPQL statement with parameters
	 * @param hql
	 * @param args
	 * @throws DaoException
	 */
	protected void bulkUpdate(String hql, Object[] args) throws DaoException {
		try {
			Query q = em.createQuery(hql.toString());
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					// JPQL positional parameters are numbered from 1, so args[0] binds to ?1.
					q.setParameter((i+1), args[i]);
				}
			}
			q.executeUpdate();
		}
		catch(PersistenceException e){
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}
	
	/**
	 * Executes a JPQL statement with one parameter
	 * @param hql
	 * @param arg
	 * @throws DaoException
	 */
	protected void bulkUpdate(String hql, Object arg) throws DaoException {
		// A single null argument still becomes a one-element array and binds null to ?1.
		bulkUpdate(hql, new Object[]{arg});
	}

	/**
	 * Saves new entities to the DB
	 * @param objs
	 * @throws DaoException
	 */
	@SuppressWarnings("rawtypes")
	protected void save(List objs) throws DaoException {
		try {
			for (Object obj : objs) {
				// All entities are persisted before one flush, so constraint errors surface
				// together at the flush.
				em.persist(obj);
			}
			em.flush();
		} catch (PersistenceException e) {
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}

	/**
	 * Loads entity from DB
	 * @param clazz
	 * @param id
	 * @return
	 * @throws DaoException
	 */
	@SuppressWarnings("rawtypes")
	protected Object load(Class clazz, Serializable id) throws DaoException {
		try {
			return em.find(clazz, id);
		} catch (PersistenceException e) {
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}
	
	/**
	 * Executes a JPQL query with one parameter
	 * @param hql
	 * @param value
	 * @throws DaoException
	 */
	@SuppressWarnings("rawtypes")
	protected List find(String hql, Object value) throws DaoException {
		try{
			// The array overload wraps its own exceptions, so this catch only sees ones raised
			// outside it.
			return find(hql, new Object[]{value});
		} catch (PersistenceException e) {
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}
	
	/**
	 * Executes a JPQL query with a set of parameters
	 * 
	 * @param hql
	 * @param values
	 * @throws DaoException
	 */
	@SuppressWarnings("rawtypes")
	protected List find(String hql, Object... values) throws DaoException {
		try {
			Query q = em.createQuery(hql.toString());
			// A null array runs the query with no bound parameters, as used for the unfiltered
			// "from" queries.
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					q.setParameter((i+1), values[i]);
				}
			}
			return q.getResultList();
		} catch (PersistenceException e) {
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}

	/**
	 * Deletes entity from DB
	 * @param obj
	 * @throws DaoException
	 */
	protected void delete(Serializable obj) throws DaoException {
		try {
			// remove requires a managed entity; a detached one makes it throw
			// IllegalArgumentException, which is not caught here.
			em.remove(obj);
			em.flush();
		} catch (PersistenceException e) {
			throw new DaoException(new ELMessage(EL_MSG_GENERAL_DB_FAILURE, e.getMessage()), e);
		}
	}

}
