/*
 * JPA entity for one keyed message row that belongs to an Event through EVENTID; it is filled
 * through its setters, and its id comes from a database sequence.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * Row of EL_EVENT_MESSAGES: one further message (key and text) of an event in EL_EVENTS.
 */
@SuppressWarnings("serial")
@Entity
@Proxy(lazy = false)
@Table(name = "EL_EVENT_MESSAGES")
public class EventMessage implements Serializable {

	/**
	 * allocationSize 1 makes each insert take the next EL_MESSAGEID_SEQ value itself instead of
	 * reserving a block; messageId stays 0 until the message is persisted.
	 */
	@Id
	@SequenceGenerator(name = "EL_MESSAGEID_GENERATOR", sequenceName = "EL_MESSAGEID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_MESSAGEID_GENERATOR")
	@Column(name = "MESSAGEID", precision = 22, scale = 0, unique = true, nullable = false)
	private long messageId;

	/**
	 * EVENTID is not nullable, so setEvent must be called before the message is persisted.
	 */
	@ManyToOne
	@JoinColumn(name = "EVENTID", nullable = false)
	private Event event;

	@Column(name = "KEY", length = 20, nullable = false)
	private String key;

	@Column(name = "MESSAGE", length = 2000, nullable = false)
	private String message;

	public void setEvent(Event event) {
		this.event = event;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
