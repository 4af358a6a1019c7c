package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * The persistent class for the EL_NODE_LOG database table.
 *
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_NODE_LOG")
public class NodeLogVO implements Serializable {

	/**
	 * The node id alone is the key, so this table holds at most one log row per node; saving again
	 * for the same node replaces that row.
	 */
	@Id
	@Column(name = "NODEID", unique = true, nullable = false, precision = 22, scale = 0)
	private long nodeId;

	/**
	 * Required, so every node log row belongs to a stream even when only the short constructor is
	 * used.
	 */
	@Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)
	private long streamId;

	@Column(name = "TYPE", nullable = false, length = 16)
	private String type;

	/**
	 * Optional; the six-argument constructor leaves it null.
	 */
	@Column(name = "STATUS", length = 10)
	private String status;

	@Column(name = "NAME", nullable = false, length = 50)
	private String name;

	@Column(name = "HOST", nullable = false, length = 100)
	private String host;

	/**
	 * Maps true and false to numbers held in a one-character column, so rows written by other code
	 * must use the same encoding.
	 */
	@Column(name = "ACTIVENODE", nullable = false, columnDefinition = "CHAR(1)")
	@Type(type = "org.hibernate.type.NumericBooleanType")
	private boolean activeNode;

	/**
	 * The message key, message and last start time are optional and stay null unless the full
	 * constructor or their setters set them.
	 */
	@Column(name = "MESSAGEKEY", length = 10)
	private String messageKey;

	/**
	 * Longer text is rejected by the database or cut short, depending on the database, so callers
	 * should trim it to 1000 characters.
	 */
	@Column(name = "MESSAGE", length = 1000)
	private String message;

	/**
	 * Stores both date and time of the last system start; null when no start has been recorded.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LASTSTARTSYSTEM")
	private Date lastStartSystem;

	/**
	 * Default constructor.
	 */
	public NodeLogVO() {
		//Default constructor
	}

	/**
	 * Constructor.
	 *
	 * @param nodeId Node id
	 * @param streamId
	 * @param type     Node type
	 * @param name     Node name
	 * @param host     Host address
	 * @param activeNode    Flag
	 */
	public NodeLogVO(long nodeId, long streamId, String type, String name, String host, boolean activeNode) {
		// Sets only the columns that cannot be null; status, message key, message and last start
		// time stay null.
		super();
		this.nodeId = nodeId;
		this.streamId = streamId;
		this.type = type;
		this.name = name;
		this.host = host;
		this.activeNode = activeNode;
	}

	/**
	 * Constructor.
	 *
	 * @param nodeId
	 * @param streamId
	 * @param type
	 * @param status
	 * @param name
	 * @param host
	 * @param activeNode
	 * @param messageKey
	 * @param message
	 * @param lastStartSystem
	 */
	public NodeLogVO(long nodeId, long streamId, String type, String status, String name, String host,
			boolean activeNode, String messageKey, String message, Date lastStartSystem) {
		// Sets every column, including the optional ones, which may be passed as null.
		super();
		this.nodeId = nodeId;
		this.streamId = streamId;
		this.type = type;
		this.status = status;
		this.name = name;
		this.host = host;
		this.activeNode = activeNode;
		this.messageKey = messageKey;
		this.message = message;
		this.lastStartSystem = lastStartSystem;
	}

	/**
	 * Returns node Id.
	 *
	 * @return nodeId
	 */
	public long getNodeId() {
		return nodeId;
	}

	/**
	 * Sets node Id.
	 *
	 * @param nodeId
	 */
	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * Returns stream Id.
	 *
	 * @return streamId
	 */
	public long getStreamId() {
		return streamId;
	}

	/**
	 * Sets stream Id.
	 *
	 * @param streamId
	 */
	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}

	/**
	 * Returns node type.
	 *
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets node type.
	 *
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns node status.
	 *
	 * @return status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets node status.
	 *
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns node name.
	 *
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets node name.
	 *
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns node host.
	 *
	 * @return host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Sets host address.
	 *
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Returns active node flag.
	 *
	 * @return activeNode
     */
	public boolean isActiveNode() {
		return activeNode;
	}

	/**
	 * Sets active node flag.
	 *
	 * @param activeNode
	 */
	public void setActiveNode(boolean activeNode) {
		this.activeNode = activeNode;
	}

	/**
	 * Returns message key.
	 *
	 * @return messageKey
	 */
	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * Sets message key.
	 *
	 * @param messageKey
	 */
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * Returns message.
	 *
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets message.
	 *
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns last start system.
	 *
	 * @return lastStartSystem
     */
	public Date getLastStartSystem() {
		return lastStartSystem;
	}

	/**
	 * Sets last system start.
	 *
	 * @param lastStartSystem
	 */
	public void setLastStartSystem(Date lastStartSystem) {
		this.lastStartSystem = lastStartSystem;
	}

}
