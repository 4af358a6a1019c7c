/*
 * Mutable bean carrying one event: its numeric id, key, EventType level, timestamp, host and
 * message, plus the stream, node and order it relates to. Stream and node are each held both as a
 * typed id and as a display name. Values arrive through the thirteen-argument constructor or the
 * setters and leave through the getters. Nothing is validated, derived or defaulted, so any field
 * can be null.
 */
package com.veldetia.eventlink.services;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.OrderId;
import com.veldetia.eventlink.id.StreamId;

import java.util.Date;

public class EventDto {

	private Long eventId;
	private EventType eventType;
	private Date eventTime;
	private String host;
	private String message;
	private StreamId streamId;
	private NodeId nodeId;
	private OrderId orderId;
	private String keyExplanation;
	private String streamName;
	private String nodeName;
	private String key;
	private String originType;
	private String connectionPoint;

	/** Default constructor for dto */
	public EventDto() {
	}

	/**
	 * Arguments are positional and do not follow field declaration order: key comes second and
	 * eventType third, streamName follows streamId, and nodeName follows nodeId. keyExplanation is
	 * not a parameter, so it stays null until setKeyExplanation is called.
	 */
	public EventDto(Long eventId, String key, EventType eventType, Date eventTime, String host, String message, StreamId streamId, String streamName, NodeId nodeId,
			String nodeName, OrderId orderId, String originType, String connectionPoint) {
		super();
		this.eventId = eventId;
		this.key = key;
		this.eventTime = eventTime;
		this.host = host;
		this.message = message;
		this.streamId = streamId;
		this.streamName = streamName;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.orderId = orderId;
		this.eventType = eventType;
		this.originType = originType;
		this.connectionPoint = connectionPoint;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller that mutates it changes this event's
	 * time.
	 */
	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public StreamId getStreamId() {
		return streamId;
	}

	public void setStreamId(StreamId streamId) {
		this.streamId = streamId;
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId;
	}

	public OrderId getOrderId() {
		return orderId;
	}

	public void setOrderId(OrderId orderId) {
		this.orderId = orderId;
	}

	public String getKeyExplanation() {
		return keyExplanation;
	}

	public void setKeyExplanation(String keyExplanation) {
		this.keyExplanation = keyExplanation;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getOriginType() {
		return originType;
	}

	public void setOriginType(String originType) {
		this.originType = originType;
	}

	public String getConnectionPoint() {
		return connectionPoint;
	}

	public void setConnectionPoint(String connectionPoint) {
		this.connectionPoint = connectionPoint;
	}

}
