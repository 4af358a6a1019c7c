/*
 * JPA mapped superclass holding the columns shared by event entities. These are a
 * sequence-generated id, an event type stored as one character, three timestamps with two numeric
 * zone columns, host, key, message, acknowledging user, and optional references to a stream, a
 * node and an order. Typed ids and EventType values are converted in the accessors. The fields
 * hold plain Long and char values, while callers work with wrapper types. Entity subclasses
 * inherit these mappings, and getEntityId passes the event id to AbstractEntity.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.OrderId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.EventType;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

@MappedSuperclass
public abstract class AbstractEvent extends AbstractEntity {
    
    /**
     * Assigned from the EL_EVENTID_SEQ sequence when the event is persisted. The field is
     * primitive, so it reads 0 before then.
     */
    @Id
    @Column(name = "EVENTID")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_EVENTID_GENERATOR")
    @SequenceGenerator(name = "EL_EVENTID_GENERATOR", sequenceName = "EL_EVENTID_SEQ")
    private long eventId;

    /**
     * Holds the database character of an EventType; getEventType and setEventType convert in each
     * direction.
     */
    @Column(name = "EVENTTYPE")
    private char eventType;

    @Column(name = "EVENTTIMEGMT")
    private Date eventTimeGMT;

    @Column(name = "EVENTTIMELOCAL")
    private Date eventTimeLocal;

    /**
     * Primitive, so a value that is never set is written as 0. The getter boxes it into a Long
     * that is never null, and eventTimeSystemTZ behaves the same way.
     */
    @Column(name = "EVENTTIMELOCALTZ")
    private long eventTimeLocalTZ;

    @Column(name = "EVENTTIMESYSTEM")
    private Date eventTimeSystem;

    @Column(name = "EVENTTIMESYSTEMTZ")
    private long eventTimeSystemTZ;

    @Column(name = "HOST")
    private String host;

    @Column(name = "KEY")
    private String key;

    @Column(name = "MESSAGE")
    private String message;

    /**
     * Boxed so the column can hold NULL when an event has no stream; nodeId and orderId work the
     * same way.
     */
    @Column(name = "STREAMID")
    private Long streamId;

    @Column(name = "NODEID")
    private Long nodeId;

    @Column(name = "ORDERID")
    private Long orderId;

    @Column(name = "ACKUSER")
    private String ackUser;

    public Long getEventId() {
        return eventId;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Date getEventTimeGMT() {
        return eventTimeGMT;
    }

    public void setEventTimeGMT(Date eventTimeGMT) {
        this.eventTimeGMT = eventTimeGMT;
    }

    public Date getEventTimeLocal() {
        return eventTimeLocal;
    }

    public void setEventTimeLocal(Date eventTimeLocal) {
        this.eventTimeLocal = eventTimeLocal;
    }

    public Date getEventTimeSystem() {
        return eventTimeSystem;
    }

    public void setEventTimeSystem(Date eventTimeSystem) {
        this.eventTimeSystem = eventTimeSystem;
    }

    public Long getEventTimeLocalTZ() {
        return eventTimeLocalTZ;
    }

    public void setEventTimeLocalTZ(long eventTimeLocalTZ) {
        this.eventTimeLocalTZ = eventTimeLocalTZ;
    }

    public Long getEventTimeSystemTZ() {
        return eventTimeSystemTZ;
    }

    public void setEventTimeSystemTZ(long eventTimeSystemTZ) {
        this.eventTimeSystemTZ = eventTimeSystemTZ;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getAckUser() {
        return ackUser;
    }

    public void setAckUser(String ackUser) {
        this.ackUser = ackUser;
    }

    /**
     * Converts the stored Long with StreamId.fromNullable, while the setter converts back with
     * Id.nullableValue. The node and order accessors follow the same pattern.
     */
    public StreamId getStreamId() {
        return StreamId.fromNullable(streamId);
    }

    public void setStreamId(StreamId streamId) {
        this.streamId = com.veldetia.eventlink.id.Id.<Long>nullableValue(streamId);
    }

    public NodeId getNodeId() {
        return NodeId.fromNullable(nodeId);
    }

    public void setNodeId(NodeId nodeId) {
        this.nodeId = com.veldetia.eventlink.id.Id.<Long>nullableValue(nodeId);
    }

    public OrderId getOrderId() {
        return OrderId.fromNullable(orderId);
    }

    public void setOrderId(OrderId orderId) {
        this.orderId = OrderId.nullableValue(orderId);
    }

    public EventType getEventType() {
        return EventType.parseType(eventType);
    }

    /**
     * Calls getDbCharacter on the argument, so a null type throws NullPointerException. This
     * setter cannot clear the column.
     */
    public void setEventType(EventType eventType) {
        this.eventType = eventType.getDbCharacter();
    }

    /**
     * Autoboxes the primitive id into a Long for AbstractEntity.
     */
    @Override
    protected Serializable getEntityId() {
        return eventId;
    }
}
