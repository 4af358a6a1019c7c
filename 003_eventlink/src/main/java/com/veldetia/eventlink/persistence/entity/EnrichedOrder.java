/*
 * Read-side order entity over el_v_enriched_orders, recording who gave which type of order and
 * when, with optional stream, stream version and node ids, three long parameters, two info strings
 * and the stream and node names. Its host orders are mapped by the order property on HostOrder,
 * and every operation cascades to them. getPhases flattens the phases of all host orders into one
 * fresh set. Raw id columns are wrapped into typed id objects on the way out.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.NodeId;
import com.veldetia.eventlink.id.OrderId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.orders.OrderType;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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

@Entity
@Table(name = "el_v_enriched_orders")
public class EnrichedOrder extends AbstractEntity implements Serializable{    

    private static final long serialVersionUID = -2681979735573758130L;

    /**
     * Taken from EL_ORDERID_SEQ with an allocation size of 1, so each insert fetches one sequence
     * value; it reads 0 until the provider assigns it at persist.
     */
    @Id
    @SequenceGenerator(name = "EL_ORDERID_GENERATOR", sequenceName = "EL_ORDERID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_ORDERID_GENERATOR")
    @Column(name = "ORDERID")
    private long orderId;
 
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ORDERGIVENAT")
    private Date orderGivenAt;

    @Column(name = "USERNAME", length = 30)
    private String username;

    @Column(name = "TYPE", length = 100)
    private String type;
    
    /**
     * Nullable Long columns; the getters hand them to fromNullable rather than to a constructor.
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
    
    @Column(name = "STREAMNAME")
	private String streamName;
	     
    @Column(name = "NODENAME")
    private String nodeName;
    
	/**
	 * Cascade ALL carries persist and remove from the order to its host orders; mappedBy leaves
	 * the HostOrder side owning the ORDERID join column.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "order")
	private Set<HostOrder> hostOrders = new HashSet<HostOrder>();
	
    protected EnrichedOrder() {
    }

    /**
     * Stores the enum constant's name as the type and stamps orderGivenAt with the current time;
     * all id and parameter columns stay unset. A null type throws NullPointerException.
     */
    public EnrichedOrder(final OrderType type, final String username) {
        this.type = type.name();
        this.username = username;
        this.orderGivenAt = new Date();
    }
    
    /**
     * Builds a new set on each call, empty when there are no host orders; phases that are equal
     * under OrderPhase.equals end up in it only once.
     */
    public Set<OrderPhase> getPhases() {
    	Set<OrderPhase> phases = new HashSet<OrderPhase>();
    	for (HostOrder hostOrder : hostOrders) {
    		phases.addAll(hostOrder.getPhases());
    	}
    	return phases;
    }
    
    /**
     * Read-only view, so host orders cannot be added through it; later changes to the underlying
     * set still show through.
     */
    public Set<HostOrder> getHostOrders() {
    	return Collections.unmodifiableSet(hostOrders);
    }
    
    /**
     * Before persist this wraps 0, because the primitive field has not yet been assigned.
     */
    public OrderId getOrderId() {
        return new OrderId(this.orderId);
    }
    
    @Override
	protected Serializable getEntityId() {
		// The primitive id is boxed to a Long to serve as the identity used by AbstractEntity.
		return orderId;
	}

	public Date getOrderGivenAt() {
        return orderGivenAt;
    }

    public String getUsername() {
        return username;
    }

    public String getType() {
        return type;
    }

    public StreamId getStreamId() {
        return StreamId.fromNullable(streamId);
    }

    public StreamVersionId getStreamVersionId() {
        return StreamVersionId.fromNullable(streamVersionId);
    }

    public NodeId getNodeId() {
        return NodeId.fromNullable(nodeId);
    }

    public String getParameter1() {
        return parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }
    
    public String getStreamName() {
		return streamName;
	}
    
    public String getNodeName() {
		return nodeName;
	}

	@Override
    public String toString() {
        // The stream id is printed through its typed wrapper, while the stream version and node
        // ids are printed as raw column values.
        return "Order [orderId=" + orderId + ", orderGivenAt=" + orderGivenAt + ", username=" + username + ", type=" + type + ", streamId=" + getStreamId() + ", streamVersionId="
                + streamVersionId + ", nodeId=" + nodeId + ", parameter1=" + parameter1 + ", parameter2=" + parameter2 + ", parameter3=" + parameter3 + ", info1=" + info1 + ", info2=" + info2
                + "]";
    }
}
