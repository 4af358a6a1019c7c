/*
 * Maps one row of EL_NODE_EXECUTION_STATISTICS, keyed by a node id and a GMT timestamp in
 * NodeExecutionStatisticId, so there is at most one row per node and instant. Besides the key, a
 * row stores a local and a system timestamp, each with its own integer zone column, and three
 * integer measures of user CPU, system CPU and used time. Every column is declared non-null, so
 * both Date fields and the id must be set before the entity is saved. Because the id is placed on
 * a field, Hibernate uses field access and does not call the accessors.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * Lazy proxies are off, so a fetch by id returns this class fully loaded.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_NODE_EXECUTION_STATISTICS")
public class NodeExecutionStatistic implements Serializable {

	@EmbeddedId
	@AttributeOverrides({
			// These overrides give the column definitions of both key parts in this entity's
			// table. The node id is a whole number of up to 22 digits, held in a long.
			@AttributeOverride(name = "nodeId", column = @Column(name = "NODEID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "timeGMT", column = @Column(name = "TIMEGMT", nullable = false)) })
	private NodeExecutionStatisticId id;

	/**
	 * TIMESTAMP keeps both the date and the time of day, not the date alone.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TIMELOCAL", nullable = false)
	private Date timeLocal;
	/**
	 * The zone value is stored exactly as given, and nothing here applies it to timeLocal.
	 */
	@Column(name = "TIMELOCALTZ", nullable = false)
	private int timeLocalTZ;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TIMESYSTEM", nullable = false)
	private Date timeSystem;
	@Column(name = "TIMESYSTEMTZ", nullable = false)
	private int timeSystemTZ;
	@Column(name = "USERCPU", nullable = false)
	private int userCPU;
	@Column(name = "SYSTEMCPU", nullable = false)
	private int systemCPU;
	@Column(name = "USEDTIME", nullable = false)
	private int usedTime;

	public NodeExecutionStatistic() {
	}

	/**
	 * Sets every column in one call. The Date arguments are kept as the same references, not
	 * copies, so later changes to those objects show up in this entity.
	 */
	public NodeExecutionStatistic(NodeExecutionStatisticId id, Date timeLocal, int timeLocalTZ, Date timeSystem,
			int timeSystemTZ, int userCPU, int systemCPU, int usedTime) {
		this.id = id;
		this.timeLocal = timeLocal;
		this.timeLocalTZ = timeLocalTZ;
		this.timeSystem = timeSystem;
		this.timeSystemTZ = timeSystemTZ;
		this.userCPU = userCPU;
		this.systemCPU = systemCPU;
		this.usedTime = usedTime;
	}

	public NodeExecutionStatisticId getId() {
		return this.id;
	}

	public void setId(NodeExecutionStatisticId id) {
		this.id = id;
	}

	public Date getTimeLocal() {
		return this.timeLocal;
	}

	public void setTimeLocal(Date timeLocal) {
		this.timeLocal = timeLocal;
	}

	public int getTimeLocalTZ() {
		return this.timeLocalTZ;
	}

	public void setTimeLocalTZ(int timeLocalTZ) {
		this.timeLocalTZ = timeLocalTZ;
	}

	public Date getTimeSystem() {
		return this.timeSystem;
	}

	public void setTimeSystem(Date timeSystem) {
		this.timeSystem = timeSystem;
	}

	public int getTimeSystemTZ() {
		return this.timeSystemTZ;
	}

	public void setTimeSystemTZ(int timeSystemTZ) {
		this.timeSystemTZ = timeSystemTZ;
	}

	public int getUserCPU() {
		return this.userCPU;
	}

	public void setUserCPU(int userCPU) {
		this.userCPU = userCPU;
	}

	public int getSystemCPU() {
		return this.systemCPU;
	}

	public void setSystemcpu(int systemCPU) {
		this.systemCPU = systemCPU;
	}

	public int getUsedtime() {
		return this.usedTime;
	}

	public void setUsedtime(int usedTime) {
		this.usedTime = usedTime;
	}

}
