/*
 * Maps one row of EL_NM_ORDERS: an order with a sequence-generated orderId, the time it was given,
 * a user, a type, optional stream, version and node references, and free-text parameters. It is
 * the non-owning side of a one-to-many link to HostOrderVO rows, whose order property holds the
 * link. equals and hashCode rest on orderId alone, so an order's identity changes once the key is
 * assigned. toString gives a one-line summary of scalar fields.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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

/**
 * OrderVO object
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_NM_ORDERS")
public class OrderVO implements Serializable {

	/**
	 * allocationSize 1 makes each insert take its next value straight from EL_ORDERID_SEQ instead
	 * of a block of ids reserved in memory.
	 */
	@Id
	@SequenceGenerator(name = "EL_ORDERID_GENERATOR", sequenceName = "EL_ORDERID_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_ORDERID_GENERATOR")
	@Column(name = "ORDERID", unique = true, nullable = false, precision = 22, scale = 0)
	private Long orderId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ORDERGIVENAT", nullable = false)
	private Date orderGivenAt;

	@Column(name = "USERNAME", nullable = false, length = 30)
	private String userName;

	@Column(name = "TYPE", nullable = false, length = 100)
	private String type;

	/**
	 * streamId, streamVersionId and nodeId are nullable, so an order need not refer to a stream, a
	 * version or a node.
	 */
	@Column(name = "STREAMID")
	private Long streamId;

	@Column(name = "STREAMVERSIONID")
	private Long streamVersionId;

	@Column(name = "NODEID")
	private Long nodeId;

	@Column(name = "PARAMETER1", length = 4000)
	private String parameter1;

	@Column(name = "PARAMETER2", length = 4000)
	private String parameter2;

	@Column(name = "PARAMETER3", length = 4000)
	private String parameter3;

	@Column(name = "INFO1", length = 200)
	private String info1;

	@Column(name = "INFO2", length = 200)
	private String info2;

	/**
	 * mappedBy makes HostOrderVO's order property the owner, so adding to this set alone writes
	 * nothing and each host order must point at this order itself. Starting with an empty set
	 * means a new instance returns an empty set from getHostOrders, not null.
	 */
	@OneToMany(mappedBy = "order")
	private Set<HostOrderVO> hostOrders = new HashSet<HostOrderVO>(0);

	/**
	 * Basic constructor. Used with hibernate
	 * 
	 */
	public OrderVO() {

	}

	/**
	 * Fills exactly the four columns declared non-null; all other fields stay null and hostOrders
	 * keeps its empty set.
	 */
	public OrderVO(Long orderId, Date orderGivenAt, String userName, String type) {
		super();
		this.orderId = orderId;
		this.orderGivenAt = orderGivenAt;
		this.userName = userName;
		this.type = type;
	}

	/**
	 * Order constructor
	 * 
	 * @param orderId
	 * @param orderGivenAt
	 * @param userName
	 * @param type
	 * @param streamId
	 * @param streamVersionId
	 * @param nodeId
	 * @param parameter1
	 * @param parameter2
	 * @param parameter3
	 * @param info1
	 * @param info2
	 * @param HostOrder
	 */
	public OrderVO(Long orderId, Date orderGivenAt, String userName,
			String type, Long streamId, Long streamVersionId, Long nodeId,
			String parameter1, String parameter2, String parameter3,
			String info1, String info2, Set<HostOrderVO> HostOrder) {
		// Stores the given set itself rather than a copy, and a null argument replaces the default
		// empty set with null.
		super();
		this.orderId = orderId;
		this.orderGivenAt = orderGivenAt;
		this.userName = userName;
		this.type = type;
		this.streamId = streamId;
		this.streamVersionId = streamVersionId;
		this.nodeId = nodeId;
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
		this.parameter3 = parameter3;
		this.info1 = info1;
		this.info2 = info2;
		this.hostOrders = HostOrder;
	}

	/**
	 * get Order's orderId
	 * 
	 * @return
	 */
	public Long getOrderId() {
		return this.orderId;
	}

	/**
	 * set Order's orderId
	 * 
	 * @param orderId
	 */
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Date getOrderGivenAt() {
		return this.orderGivenAt;
	}

	public void setOrderGivenAt(Date orderGivenAt) {
		this.orderGivenAt = orderGivenAt;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getStreamId() {
		return this.streamId;
	}

	public void setStreamId(Long streamId) {
		this.streamId = streamId;
	}

	/**
	 * Get stream version ID
	 * 
	 * @return
	 */
	public Long getStreamVersionId() {
		return this.streamVersionId;
	}

	/**
	 * Set stream version ID
	 * 
	 * @param streamVersionId
	 */
	public void setStreamVersionId(Long streamVersionId) {
		this.streamVersionId = streamVersionId;
	}

	/**
	 * Get node id
	 * 
	 * @return
	 */
	public Long getNodeId() {
		return this.nodeId;
	}

	/**
	 * Set node id
	 * 
	 * @param nodeId
	 */
	public void setNodeId(Long  nodeId) {
		this.nodeId = nodeId;
	}

	public String getParameter1() {
		return this.parameter1;
	}

	public void setParameter1(String parameter1) {
		this.parameter1 = parameter1;
	}

	public String getParameter2() {
		return this.parameter2;
	}

	public void setParameter2(String parameter2) {
		this.parameter2 = parameter2;
	}

	public String getParameter3() {
		return this.parameter3;
	}

	public void setParameter3(String parameter3) {
		this.parameter3 = parameter3;
	}

	public String getInfo1() {
		return this.info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getInfo2() {
		return this.info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	/**
	 * Get host orders
	 * 
	 * @return
	 */
	public Set<HostOrderVO> getHostOrders() {
		return this.hostOrders;
	}

	/**
	 * Set host orders
	 * 
	 * @param HostOrder
	 */
	public void setHostOrders(Set<HostOrderVO> HostOrder) {
		// Replaces the set reference, so passing null makes getHostOrders return null.
		this.hostOrders = HostOrder;
	}

	@Override
	public int hashCode() {
		// Uses only orderId: for id 7 the result is 31 * 1 + 7 = 38, and for a null id it is 31.
		// The value changes when the sequence assigns an id, so an unsaved order must not stay in
		// a hash-based set across a persist.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result
				+ ((this.orderId == null) ? 0 : this.orderId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Matches only objects of exactly this class with an equal orderId; two orders whose ids
		// are both null compare equal whatever their other fields hold.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		OrderVO other = (OrderVO) obj;
		if (this.orderId == null) {
			if (other.orderId != null) {
				return false;
			}
		} else if (!this.orderId.equals(other.orderId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Each field is appended with a leading space, so the text starts with a space; hostOrders
		// is not appended, so printing an order never reads the association.
		StringBuilder strb = new StringBuilder();
		strb.append(" orderId=").append(orderId);
		strb.append(" orderGivenAt=").append(orderGivenAt);
		strb.append(" userName=").append(userName);
		strb.append(" type=").append(type);
		strb.append(" streamVersionId=").append(streamVersionId);
		strb.append(" nodeId=").append(nodeId);
		strb.append(" parameter1=").append(parameter1);
		strb.append(" parameter2=").append(parameter2);
		strb.append(" info1=").append(info1);
		strb.append(" info2=").append(info2);
		return strb.toString();
	}

}
