/*
 * Maps one row of EL_EVENTS. An event has a type, three timestamps (GMT, local and system, the
 * last two each paired with an int zone column), a reporting host, a key and a message text. It
 * also has optional stream, node, order and acknowledging-user references. The event id comes from
 * a database sequence when the event is persisted. Attached EventMessage rows are held in
 * eventMessages: addEventMessage sets both sides of that link, and persisting the event then
 * persists them through the cascade. @Proxy(lazy=false) makes Hibernate return loaded instances
 * instead of lazy proxies.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy=false)
@Table(name = "EL_EVENTS")
public class Event implements Serializable {
	
	/**
	 * allocationSize 1 draws one sequence value per insert. The id is a primitive long, so it
	 * reads 0 until a value is assigned or set.
	 */
	@Id
	@SequenceGenerator(name = "EL_EVENTID_GENERATOR", sequenceName = "EL_EVENTID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_EVENTID_GENERATOR")
	@Column(name = "EVENTID", precision = 22, scale = 0, unique = true, nullable = false)
	private long eventId;
	
	@Column(name = "EVENTTYPE", length = 1, nullable = false)
	private String eventType;
	
	/**
	 * All three timestamps are stored as TIMESTAMP and are non-null. The GMT timestamp has no zone
	 * column beside it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EVENTTIMEGMT", nullable = false)
	private Date eventTimeGMT;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EVENTTIMELOCAL", nullable = false)
	private Date eventTimeLocal;
	
	/**
	 * A non-null int that pairs with eventTimeLocal. Two getter and setter pairs,
	 * getEventTimeLocalTZ and getEventtimeLocalTZ, read and write this one field.
	 */
	@Column(name = "EVENTTIMELOCALTZ", nullable = false)
	private int eventtimeLocalTZ;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EVENTTIMESYSTEM", nullable = false)
	private Date eventTimeSystem;
	
	@Column(name = "EVENTTIMESYSTEMTZ", nullable = false)
	private int eventTimeSystemTZ;
	
	@Column(name = "HOST", length = 100, nullable = false)
	private String host;
	
	@Column(name = "KEY", length = 20, nullable = false)
	private String key;
	
	@Column(name = "MESSAGE", length = 2000, nullable = false)
	private String message;
	
	/**
	 * The stream, node and order references are nullable Longs, stored as NULL when unset. The
	 * shorter constructor leaves them and ackUser null.
	 */
	@Column(name = "STREAMID", precision = 22, scale = 0)
	private Long streamId;
	
	@Column(name = "NODEID", precision = 22, scale = 0)
	private Long nodeId;
	
	@Column(name = "ORDERID", precision = 22, scale = 0)
	private Long orderId;
	
	@Column(name = "ACKUSER", length = 30)
	private String ackUser;
	
	/**
	 * Inverse side: EventMessage.event owns the foreign key. Persisting the event persists the
	 * messages added to it.
	 */
	@OneToMany(mappedBy="event", cascade=CascadeType.PERSIST)
	private List<EventMessage> eventMessages=new ArrayList<EventMessage>();

	/**
	 * Hibernate uses this constructor to build an instance from a row. eventMessages starts as an
	 * empty list from its initializer.
	 */
	public Event() {
		
	}
	
	/**
	 * Sets the ten non-null columns and leaves streamId, nodeId, orderId and ackUser null.
	 */
	public Event(long eventId, String eventType, Date eventTimeGMT,
			Date eventTimeLocal, int eventtimeLocalTZ, Date eventTimeSystem,
			int eventTimeSystemTZ, String host, String key, String message) {
		this.eventId = eventId;
		this.eventType = eventType;
		this.eventTimeGMT = eventTimeGMT;
		this.eventTimeLocal = eventTimeLocal;
		this.eventtimeLocalTZ = eventtimeLocalTZ;
		this.eventTimeSystem = eventTimeSystem;
		this.eventTimeSystemTZ = eventTimeSystemTZ;
		this.host = host;
		this.key = key;
		this.message = message;
	}

	/**
	 * Sets every column field, while eventMessages stays the empty list from its initializer.
	 */
	public Event(long eventId, String eventType, Date eventTimeGMT,
			Date eventTimeLocal, int eventtimeLocalTZ, Date eventTimeSystem,
			int eventTimeSystemTZ, String host, String key, String message,
			Long streamId, Long nodeId, Long orderId, String ackUser) {
		this.eventId = eventId;
		this.eventType = eventType;
		this.eventTimeGMT = eventTimeGMT;
		this.eventTimeLocal = eventTimeLocal;
		this.eventtimeLocalTZ = eventtimeLocalTZ;
		this.eventTimeSystem = eventTimeSystem;
		this.eventTimeSystemTZ = eventTimeSystemTZ;
		this.host = host;
		this.key = key;
		this.message = message;
		this.streamId = streamId;
		this.nodeId = nodeId;
		this.orderId = orderId;
		this.ackUser = ackUser;
	}

	public long getEventId() {
		return this.eventId;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public String getEventType() {
		return this.eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Date getEventTimeGMT() {
		return this.eventTimeGMT;
	}

	public void setEventTimeGMT(Date eventTimeGMT) {
		this.eventTimeGMT = eventTimeGMT;
	}

	public Date getEventTimeLocal() {
		return this.eventTimeLocal;
	}

	public void setEventTimeLocal(Date eventTimeLocal) {
		this.eventTimeLocal = eventTimeLocal;
	}

	public int getEventTimeLocalTZ() {
		return this.eventtimeLocalTZ;
	}

	public void setEventTimeLocalTZ(int eventtimeLocalTZ) {
		this.eventtimeLocalTZ = eventtimeLocalTZ;
	}
	
	public Date getEventTimeSystem() {
		return this.eventTimeSystem;
	}

	public void setEventTimeSystem(Date eventTimeSystem) {
		this.eventTimeSystem = eventTimeSystem;
	}

	public int getEventTimeSystemTZ() {
		return this.eventTimeSystemTZ;
	}

	public void setEventTimeSystemTZ(int eventTimeSystemTZ) {
		this.eventTimeSystemTZ = eventTimeSystemTZ;
	}

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public Long getStreamId() {
		return this.streamId;
	}

	public void setStreamId(Long streamId) {
		this.streamId = streamId;
	}

	public Long getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public Long getOrderId() {
		return this.orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getAckUser() {
		return this.ackUser;
	}

	public void setAckUser(String ackUser) {
		this.ackUser = ackUser;
	}
		
	 public int getEventtimeLocalTZ() {
			return eventtimeLocalTZ;
		}

	public void setEventtimeLocalTZ(int eventtimeLocalTZ) {
			this.eventtimeLocalTZ = eventtimeLocalTZ;
		}

	/**
	 * Returns the live list. Adding to it directly skips the back-reference that addEventMessage
	 * sets.
	 */
	public List<EventMessage> getEventMessages() {
		return eventMessages;
	}

	/**
	 * Stores the list as given. The foreign key comes from each message's own event reference, and
	 * this setter does not set that reference.
	 */
	public void setEventMessages(List<EventMessage> eventMessages) {
		this.eventMessages=eventMessages;
	}

	/**
	 * Links the message to this event, so that it is stored with it. This throws if
	 * setEventMessages was given null.
	 */
	public void addEventMessage(EventMessage eventMessage) {
		// Setting the owning side is what gives the stored message its link to this event. The
		// list itself plays no part in writing the foreign key.
		eventMessage.setEvent(this);
		// Keeps the in-memory list in step with the link, so the persist cascade reaches the
		// message and callers see it without reloading. No operation other than persist cascades,
		// so merging or removing an event leaves its messages untouched.
		eventMessages.add(eventMessage);
	}
}
