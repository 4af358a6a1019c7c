/*
 * Read-only view of EL_V_PENDING_ORDERS: each row pairs a stream with an order id, a host and a
 * pending-order state. Both named queries count PENDING rows. They count a row only when its host
 * appears in HostStatus with a status other than FAILED. That host must also be logged as an
 * active node ('1') of a node belonging to the stream's current version. Getters wrap the raw
 * longs in StreamId and OrderId.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.OrderId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.orders.PendingOrderState;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * getPendingOrderCounts returns one [streamId, count] row per stream. countPendingOrders binds ?1
 * twice, once to the order's stream and once to the NodeLog's stream, and returns a single count.
 * Both compare status with the literal 'PENDING', so renaming that enum constant changes what they
 * match.
 */
@NamedQueries({
	@NamedQuery(name = "PendingOrder.getPendingOrderCounts", query = "" +
		"select po.streamId, count(po) " +
		"from PendingOrder po, HostStatus hs " +
		"where po.status = 'PENDING' " +
			"and po.host = hs.host " + 
			"and hs.status != 'FAILED' " +
			"and hs.host IN (" +
					"select distinct nl.host " +
					"from NodeLog nl, Node n " +
					"where nl.nodeId = n.nodeId " + 
						"and nl.streamLog.currentStreamVersionId = n.streamVersion.streamVersionId " +
						"and nl.activeNode = '1'" +
				")" +
		"group by po.streamId"
	),
    @NamedQuery(name = "PendingOrder.countPendingOrders", query = "" + 
    	"select count(po) " +
    	"from PendingOrder po, HostStatus hs " +
    	"where po.streamId = ?1 " + 
    		"and po.status = 'PENDING' " + 
    		"and po.host = hs.host " + 
    		"and hs.status != 'FAILED' " + 
    		"and hs.host IN (" + 
        	       "select distinct nl.host " + 
        		   "from NodeLog nl, Node n " + 
        		   "where nl.streamLog.streamId = ?1 " +
    		           "and nl.nodeId = n.nodeId " + 
    		           "and nl.streamLog.currentStreamVersionId = n.streamVersion.streamVersionId " +
        		       "and nl.activeNode = '1'" +
        	    ")"
    )
})
@Table(name = "EL_V_PENDING_ORDERS")
@Entity
public class PendingOrder extends AbstractEntity {
	
	// The stream id is the entity identity, so within one persistence context all rows sharing a
	// stream id resolve to the same PendingOrder instance.
	@Id
	@Column(name = "STREAMID")
	private Long streamId;

	@Column(name = "ORDERID")
	private Long orderId;

	@Column(name = "HOST", length = 100)
	private String host;
	
	// Stored as the enum constant's name in a 7-character column, so constant names longer than 7
	// characters would not fit.
	@Column(name = "STATUS", length = 7)
	@Enumerated(EnumType.STRING)
	private PendingOrderState status;
	
	PendingOrder() {}

	// Unwraps both ids immediately, so streamId and orderId must be non-null.
	public PendingOrder(StreamId streamId, OrderId orderId, String host, PendingOrderState state) {
		this.streamId = streamId.getValue();
		this.orderId = orderId.getValue();
		this.host = host;
		this.status = state;
	}

	public StreamId getStreamId() {
		return new StreamId(streamId);
	}
	
	public OrderId getOrderId() {
		return new OrderId(orderId);
	}
	
	public String getHost() {
		return host;
	}

	public PendingOrderState getStatus() {
		return status;
	}
	
	// Returns the boxed stream id, the same value as the @Id column.
	protected Serializable getEntityId() {
		return streamId;
	}

	@Override
	public String toString() {
		return "PendingOrder [streamId=" + streamId + ", orderId=" + orderId
				+ ", host=" + host + ", status=" + status + "]";
	}
}
