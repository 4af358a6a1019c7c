/*
 * Persists one row per stream node in EL_NODE_LOG, keyed by the node's numeric id and linked to
 * its owning StreamLog, with the node's current state, host, active flag and last message. NodeId
 * and NodeTypes are unwrapped to a long and a canonical string when stored, and rebuilt as new
 * wrapper objects on every read. The active flag goes through DbConstants as one character. The
 * named query loads every node log whose stream log has a given current stream version, and
 * fetches the stream log in the same select.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.DbConstants;
import com.veldetia.eventlink.common.NodeTypes;
import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.streams.NodeState;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * <b>NODE_LOG</b> <br>
 * stores information about a stream node's current status.
 * 
 **/
@NamedQuery(name = "NodeLog.getStreamVersionNodeLogs", query = "select nl from NodeLog nl "
		+ "join fetch nl.streamLog sl where sl.currentStreamVersionId = ?1")
@Table(name = "EL_NODE_LOG")
@Entity
public class NodeLog extends AbstractEntity {

	@Id
	@Column(name = "NODEID")
	private long nodeId;

	/**
	 * Required link to the owning stream. The column is declared non-null, so a NodeLog built with
	 * the no-argument constructor needs setStreamLog before it is persisted.
	 */
	@ManyToOne
	@JoinColumn(name = "STREAMID", nullable = false)
	private StreamLog streamLog;

	@Column(name = "TYPE")
	private String type;

	/**
	 * Stored as the enum constant's name, so renaming a NodeState constant changes which stored
	 * values match. The full constructor leaves it null until setState is called.
	 */
	@Column(name = "STATUS", length = 10)
	@Enumerated(EnumType.STRING)
	private NodeState state;

	@Column(name = "NAME", length = 50)
	private String name;

	@Column(name = "HOST", length = 100)
	private String host;

	/**
	 * A single character that is written and read only through DbConstants.toBoolChar and
	 * fromBoolChar, so those two calls must agree on the encoding.
	 */
	@Column(name = "ACTIVENODE")
	private char activeNode;

	@Column(name = "MESSAGEKEY", length = 10)
	private String messageKey;

	@Column(name = "MESSAGE", length = 1000)
	private String message;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LASTSTARTSYSTEM")
	private Date lastStartSystem;

	public NodeLog() {
	}

	/**
	 * Fills identity, type, name, host and activity, and leaves state, the message fields and
	 * lastStartSystem null. A null nodeId or type throws NullPointerException when it is
	 * unwrapped.
	 */
	public NodeLog(StreamLog streamLog, NodeId nodeId, String name, NodeTypes type, String host, boolean isActive) {
		super();
		this.nodeId = nodeId.getValue();
		this.streamLog = streamLog;
		this.type = type.toCanonicalString();
		this.name = name;
		this.host = host;
		this.activeNode = DbConstants.toBoolChar(isActive);
	}

	public NodeId getNodeId() {
		return new NodeId(nodeId);
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId.getValue();
	}

	public NodeTypes getType() {
		return new NodeTypes(type);
	}

	public void setType(NodeTypes type) {
		this.type = type.toCanonicalString();
	}

	public NodeState getState() {
		return state;
	}

	public void setState(NodeState status) {
		this.state = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isActive() {
		return DbConstants.fromBoolChar(activeNode);
	}

	public void setActive(boolean active) {
		this.activeNode = DbConstants.toBoolChar(active);
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getLastStartSystem() {
		return lastStartSystem;
	}

	public void setLastStartSystem(Date lastStartSystem) {
		this.lastStartSystem = lastStartSystem;
	}

	public StreamLog getStreamLog() {
		return streamLog;
	}

	public void setStreamLog(StreamLog streamLog) {
		this.streamLog = streamLog;
	}

	/**
	 * Hands the primitive key to AbstractEntity boxed as a Long.
	 */
	@Override
	protected Serializable getEntityId() {
		return nodeId;
	}

	@Override
	public String toString() {
		return "NodeLog [nodeId=" + nodeId + ", streamLog=" + streamLog + ", type=" + type + ", status=" + state
				+ ", name=" + name + ", host=" + host + ", activeNode=" + activeNode + ", messageKey=" + messageKey
				+ ", message=" + message + ", lastStartSystem=" + lastStartSystem + "]";
	}

}
