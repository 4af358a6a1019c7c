/*
 * Maps EL_NM_HOST_ORDERS: the state of one order on one host, keyed by order id and host and
 * linked to its OrderVO through ORDERID. Besides a status, it records start and end times three
 * ways: as GMT, local and system timestamps, with the local and system forms each paired with an
 * integer time-zone column. All of these columns are nullable, so a row can be created with only
 * the key and the order and filled in later. Equality is Object identity, since equals and
 * hashCode are not overridden.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * VO for table EL_NM_HOST_ORDERS
 */
@Entity
@Proxy(lazy=false)
@Table(name="EL_NM_HOST_ORDERS")
public class HostOrderVO implements Serializable {

	/**
	 * ORDERID in this key is the value actually written; the order reference below only reads the
	 * same column.
	 */
	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "orderId", column = @Column(name = "ORDERID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)) })
	private HostOrderId id;
	/**
	 * Read-only join: changing order through setOrder does not change the stored ORDERID, so the
	 * id's orderId has to match the order the object refers to.
	 */
	@ManyToOne
	@JoinColumn(name = "ORDERID", nullable = false, insertable=false, updatable=false)
	private OrderVO order;
	@Column(name = "STATUS", length = 10)
	private String status;
	/**
	 * TIMESTAMP keeps both the date and the time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STARTTIMEGMT")
	private Date startTimeGMT;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STARTTIMELOCAL")
	private Date startTimeLocal;
	/**
	 * Integer time-zone value stored beside startTimeLocal; the code shown sets no unit or range
	 * for it.
	 */
	@Column(name = "STARTTIMELOCALTZ")
	private Integer startTimeLocalTZ;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STARTTIMESYSTEM")
	private Date startTimeSystem;
	/**
	 * Zone value paired with startTimeSystem, in the same form as the local one.
	 */
	@Column(name = "STARTTIMESYSTEMTZ")
	private Integer startTimeSystemTZ;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ENDTIMEGMT")
	private Date endTimeGMT;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ENDTIMELOCAL")
	private Date endTimeLocal;
	@Column(name = "ENDTIMELOCALTZ")
	private Integer endTimeLocalTZ;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ENDTIMESYSTEM")
	private Date endTimeSystem;
	@Column(name = "ENDTIMESYSTEMTZ")
	private Integer endTimeSystemTZ;

	public HostOrderVO() {
	}

	/**
	 * Leaves status and all times null, which the nullable columns allow.
	 */
	public HostOrderVO(HostOrderId id, OrderVO nmOrders) {
		this.id = id;
		this.order = nmOrders;
	}

	/**
	 * Assigns every column as given. The local and system zone values are neither derived nor
	 * checked against their dates, so callers must pass matching pairs.
	 */
	public HostOrderVO(HostOrderId id, OrderVO nmOrders,
			String status, Date startTimeGMT, Date startTimeLocal,
			Integer startTimeLocalTZ, Date startTimeSystem,
			Integer startTimeSystemTZ, Date endTimeGMT,
			Date endTimeLocal, Integer endTimeLocalTZ,
			Date endTimeSystem, Integer endTimeSystemTZ) {
		this.id = id;
		this.order = nmOrders;
		this.status = status;
		this.startTimeGMT = startTimeGMT;
		this.startTimeLocal = startTimeLocal;
		this.startTimeLocalTZ = startTimeLocalTZ;
		this.startTimeSystem = startTimeSystem;
		this.startTimeSystemTZ = startTimeSystemTZ;
		this.endTimeGMT = endTimeGMT;
		this.endTimeLocal = endTimeLocal;
		this.endTimeLocalTZ = endTimeLocalTZ;
		this.endTimeSystem = endTimeSystem;
		this.endTimeSystemTZ = endTimeSystemTZ;
	}

	public HostOrderId getId() {
		return this.id;
	}

	public void setId(HostOrderId id) {
		this.id = id;
	}

	public OrderVO getOrder() {
		return this.order;
	}

	public void setOrder(OrderVO nmOrders) {
		this.order = nmOrders;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartTimeGMT() {
		return this.startTimeGMT;
	}

	public void setStartTimeGMT(Date startTimeGMT) {
		this.startTimeGMT = startTimeGMT;
	}

	public Date getStartTimeLocal() {
		return this.startTimeLocal;
	}

	public void setStartTimeLocal(Date startTimeLocal) {
		this.startTimeLocal = startTimeLocal;
	}

	public Integer getStartTimeLocalTZ() {
		return this.startTimeLocalTZ;
	}

	public void setStartTimeLocalTZ(Integer startTimeLocalTZ) {
		this.startTimeLocalTZ = startTimeLocalTZ;
	}

	public Date getStartTimeSystem() {
		return this.startTimeSystem;
	}

	public void setStartTimeSystem(Date startTimeSystem) {
		this.startTimeSystem = startTimeSystem;
	}

	public Integer getStartTimeSystemTZ() {
		return this.startTimeSystemTZ;
	}

	public void setStartTimeSystemTZ(Integer startTimeSystemTZ) {
		this.startTimeSystemTZ = startTimeSystemTZ;
	}

	public Date getEndTimeGMT() {
		return this.endTimeGMT;
	}

	public void setEndTimeGMT(Date endTimeGMT) {
		this.endTimeGMT = endTimeGMT;
	}

	public Date getEndTimeLocal() {
		return this.endTimeLocal;
	}

	public void setEndTimeLocal(Date endTimeLocal) {
		this.endTimeLocal = endTimeLocal;
	}

	public Integer getEndTimeLocalTZ() {
		return this.endTimeLocalTZ;
	}

	public void setEndTimeLocalTZ(Integer endTimeLocalTZ) {
		this.endTimeLocalTZ = endTimeLocalTZ;
	}

	public Date getEndTimeSystem() {
		return this.endTimeSystem;
	}

	public void setEndTimeSystem(Date endTimeSystem) {
		this.endTimeSystem = endTimeSystem;
	}

	public Integer getEndTimeSystemTZ() {
		return this.endTimeSystemTZ;
	}

	public void setEndTimeSystemTZ(Integer endTimeSystemTZ) {
		this.endTimeSystemTZ = endTimeSystemTZ;
	}	
}
