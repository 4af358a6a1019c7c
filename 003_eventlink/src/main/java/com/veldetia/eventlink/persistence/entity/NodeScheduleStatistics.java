/*
 * Records one execution of a node schedule, keyed by NodeScheduleStatisticsPK, whose metamodel
 * exposes a node id and a schedule id. Three moments are kept: requested start, actual start and
 * end. Each is stored in GMT, system and local form, with offsets only for the system and local
 * forms. Status and type are free strings, and the stream and node names are plain columns on the
 * row rather than relations. The named queries read actualStartSystem to find when nodes last ran.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * getLastExecutionTimes returns one [nodeId, latest actualStartSystem] pair for each node of
 * stream version ?1 that has at least one row. Nodes with no rows are absent rather than paired
 * with null.
 */
@NamedQueries({

// Returns the latest actualStartSystem for node ?1, or null when the node has no rows, since MAX
// over no rows is null.
@NamedQuery(name = "NodeScheduleStatistics.getLastExecutionTime", query = "SELECT max(s.actualStartSystem) "
		+ "FROM NodeScheduleStatistics s where s.id.nodeId=?1"),

@NamedQuery(name = "NodeScheduleStatistics.getLastExecutionTimes", query = "SELECT s.id.nodeId, max(s.actualStartSystem) "
		+ "FROM NodeScheduleStatistics s where s.id.nodeId in (select n.nodeId from Node n where n.streamVersion.streamVersionId = ?1)"
		+ "group by s.id.nodeId")

})
@Entity
@Table(name = "EL_NODE_SCHEDULE_STATISTICS")
public class NodeScheduleStatistics extends AbstractEntity {
	@EmbeddedId
	private NodeScheduleStatisticsPK id;

	// No field in this class names its column, so each one maps to a column named after the field
	// under the provider's default naming.
	@Temporal(TemporalType.TIMESTAMP)
	private Date requestedStartGmt;

	@Temporal(TemporalType.TIMESTAMP)
	private Date requestedStartSystem;

	@Temporal(TemporalType.TIMESTAMP)
	private Date requestedStartLocal;

	@Temporal(TemporalType.TIMESTAMP)
	private Date actualStartGmt;

	@Temporal(TemporalType.TIMESTAMP)
	private Date actualStartSystem;

	@Temporal(TemporalType.TIMESTAMP)
	private Date actualStartLocal;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endGmt;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endSystem;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endLocal;

	// Primitive offsets default to 0 when unset, and that value cannot be told apart from a real
	// zero offset.
	private long actualStartLocalTz;

	private long requestedStartLocalTz;

	private long actualStartSystemTz;

	private long requestedStartSystemTz;

	private long endLocalTz;

	private long endSystemTz;

	// Status and type are unchecked strings, so whatever value the caller sets is stored.
	private String status;

	private String type;

	// Stored as given; nothing in this class increments it.
	private long tryCount;

	// Held as plain text rather than as a join to the stream or node entity.
	private String streamName;

	private String nodeName;

	public NodeScheduleStatisticsPK getId() {
		return id;
	}

	public void setId(NodeScheduleStatisticsPK nodeScheduleStatisticsPK) {
		this.id = nodeScheduleStatisticsPK;
	}

	public Date getRequestedStartGmt() {
		return requestedStartGmt;
	}

	public void setRequestedStartGmt(Date requestedStartGmt) {
		this.requestedStartGmt = requestedStartGmt;
	}

	public Date getRequestedStartSystem() {
		return requestedStartSystem;
	}

	public void setRequestedStartSystem(Date requestedStartSystem) {
		this.requestedStartSystem = requestedStartSystem;
	}

	public long getRequestedStartSystemTz() {
		return requestedStartSystemTz;
	}

	public void setRequestedStartSystemTz(long requestedStartSystemTz) {
		this.requestedStartSystemTz = requestedStartSystemTz;
	}

	public Date getRequestedStartLocal() {
		return requestedStartLocal;
	}

	public void setRequestedStartLocal(Date requestedStartLocal) {
		this.requestedStartLocal = requestedStartLocal;
	}

	public long getRequestedStartLocalTz() {
		return requestedStartLocalTz;
	}

	public void setRequestedStartLocalTz(long requestedStartLocalTz) {
		this.requestedStartLocalTz = requestedStartLocalTz;
	}

	public Date getActualStartGmt() {
		return actualStartGmt;
	}

	public void setActualStartGmt(Date actualStartGmt) {
		this.actualStartGmt = actualStartGmt;
	}

	public Date getActualStartSystem() {
		return actualStartSystem;
	}

	public void setActualStartSystem(Date actualStartSystem) {
		this.actualStartSystem = actualStartSystem;
	}

	public long getActualStartSystemTz() {
		return actualStartSystemTz;
	}

	public void setActualStartSystemTz(long actualStartSystemTz) {
		this.actualStartSystemTz = actualStartSystemTz;
	}

	public Date getActualStartLocal() {
		return actualStartLocal;
	}

	public void setActualStartLocal(Date actualStartLocal) {
		this.actualStartLocal = actualStartLocal;
	}

	public long getActualStartLocalTz() {
		return actualStartLocalTz;
	}

	public void setActualStartLocalTz(long actualStartLocalTz) {
		this.actualStartLocalTz = actualStartLocalTz;
	}

	public Date getEndGmt() {
		return endGmt;
	}

	public void setEndGmt(Date endGmt) {
		this.endGmt = endGmt;
	}

	public Date getEndSystem() {
		return endSystem;
	}

	public void setEndSystem(Date endSystem) {
		this.endSystem = endSystem;
	}

	public long getEndSystemTz() {
		return endSystemTz;
	}

	public void setEndSystemTz(long endSystemTz) {
		this.endSystemTz = endSystemTz;
	}

	public Date getEndLocal() {
		return endLocal;
	}

	public void setEndLocal(Date endLocal) {
		this.endLocal = endLocal;
	}

	public long getEndLocalTz() {
		return endLocalTz;
	}

	public void setEndLocalTz(long endLocalTz) {
		this.endLocalTz = endLocalTz;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTryCount() {
		return tryCount;
	}

	public void setTryCount(long tryCount) {
		this.tryCount = tryCount;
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

	// Returns the embedded key object itself, not a copy.
	@Override
	protected Serializable getEntityId() {
		return this.id;
	}

}
