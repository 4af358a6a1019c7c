/*
 * Persists an order given by a user: its type, when and by whom it was given, optional stream,
 * stream version and node targets, three free-text parameters, two info fields, and the per-host
 * orders that carry it out. The order owns its HostOrder children through a one-to-many with
 * CascadeType.ALL, so persisting, merging or removing an Order does the same to them. New host
 * orders are added only through addHostOrder, while getHostOrders exposes a read-only view.
 * getPhases gathers the phases of every host order into one set.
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
@Table(name = "EL_NM_ORDERS")
public class Order extends AbstractEntity implements Serializable
{
    private static final long    serialVersionUID = -2681979735573758130L;

    /**
     * Drawn from EL_ORDERID_SEQ with allocationSize 1, so each insert fetches one sequence value.
     * Before persist the primitive field holds 0, and getOrderId would wrap that 0 as-is.
     */
    @Id
    @SequenceGenerator(name = "EL_ORDERID_GENERATOR", sequenceName = "EL_ORDERID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_ORDERID_GENERATOR")
    @Column(name = "ORDERID")
    private long                 orderId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ORDERGIVENAT")
    private Date                 orderGivenAt;

    @Column(name = "USERNAME", length = 30)
    private String               username;

    @Column(name = "TYPE", length = 100)
    private String               type;

    /**
     * The target ids are boxed Longs, so an order that does not concern a stream, version or node
     * can leave the column null; the typed accessors convert through fromNullable and
     * nullableValue.
     */
    @Column(name = "STREAMID")
    private Long                 streamId;

    @Column(name = "STREAMVERSIONID")
    private Long                 streamVersionId;

    @Column(name = "NODEID")
    private Long                 nodeId;

    @Column(name = "PARAMETER1", length = 4000)
    private String               parameter1;

    @Column(name = "PARAMETER2", length = 4000)
    private String               parameter2;

    @Column(name = "PARAMETER3", length = 4000)
    private String               parameter3;

    @Column(name = "INFO1", length = 200)
    private String               info1;

    @Column(name = "INFO2", length = 200)
    private String               info2;

    /**
     * mappedBy makes HostOrder's order field the owner of the link, so a child row is joined
     * through that field, not through this set; addHostOrder passes this order into each new
     * HostOrder.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "order")
    private Set<HostOrder>       hostOrders = new HashSet<>();

    protected Order()
    {
        // jee-app constructor
    }

    /**
     * Stores the enum constant's name, so renaming an OrderType constant leaves existing rows with
     * a type string that no longer matches it; orderGivenAt comes from the current clock.
     */
    public Order(OrderType type, String username)
    {
        this.type = type.name();
        this.username = username;
        this.orderGivenAt = new Date();
    }

    /**
     * Builds a fresh set on each call from all host orders' phases; duplicates collapse by
     * OrderPhase equality, and an order with no host orders yields an empty set. Changing the
     * result does not change the order.
     */
    public Set<OrderPhase> getPhases()
    {
        HashSet<OrderPhase> phases = new HashSet<>();

        for (HostOrder hostOrder : hostOrders)
        {
            phases.addAll(hostOrder.getPhases());
        }

        return phases;
    }

    /**
     * A read-only view backed by the live set: adding or removing through it throws
     * UnsupportedOperationException, but host orders added later show up in it.
     */
    public Set<HostOrder> getHostOrders()
    {
        return Collections.unmodifiableSet(hostOrders);
    }

    /**
     * Creates the child with this order as its parent and adds it to the set, so the cascade saves
     * it together with the order. The same instance is returned for further use.
     */
    public HostOrder addHostOrder(String host, String status)
    {
        HostOrder hostOrder = new HostOrder(this, host, status);

        hostOrders.add(hostOrder);

        return hostOrder;
    }

    public OrderId getOrderId()
    {
        return new OrderId(orderId);
    }

    public void setOrderId(OrderId orderId)
    {
        this.orderId = orderId.getValue();
    }

    public Date getOrderGivenAt()
    {
        return orderGivenAt;
    }

    public void setOrderGivenAt(Date orderGivenAt)
    {
        this.orderGivenAt = orderGivenAt;
    }

    public String getUsername()
    {
        return username;
    }

    public String getType()
    {
        return type;
    }

    public void setStreamId(StreamId streamId)
    {
        this.streamId = com.veldetia.eventlink.id.Id.nullableValue(streamId);
    }

    public StreamId getStreamId()
    {
        return StreamId.fromNullable(streamId);
    }

    public StreamVersionId getStreamVersionId()
    {
        return StreamVersionId.fromNullable(streamVersionId);
    }

    public void setStreamVersionId(StreamVersionId streamVersionId)
    {
        this.streamVersionId = com.veldetia.eventlink.id.Id.nullableValue(streamVersionId);
    }

    public NodeId getNodeId()
    {
        return NodeId.fromNullable(nodeId);
    }

    public void setNodeId(NodeId nodeId)
    {
        this.nodeId = com.veldetia.eventlink.id.Id.nullableValue(nodeId);
    }

    public String getParameter1()
    {
        return parameter1;
    }

    public void setParameter1(String parameter1)
    {
        this.parameter1 = parameter1;
    }

    public String getParameter2()
    {
        return parameter2;
    }

    public void setParameter2(String parameter2)
    {
        this.parameter2 = parameter2;
    }

    public String getParameter3()
    {
        return parameter3;
    }

    public void setParameter3(String parameter3)
    {
        this.parameter3 = parameter3;
    }

    public String getInfo1()
    {
        return info1;
    }

    public void setInfo1(String info1)
    {
        this.info1 = info1;
    }

    public String getInfo2()
    {
        return info2;
    }

    public void setInfo2(String info2)
    {
        this.info2 = info2;
    }

    @Override
    protected Serializable getEntityId()
    {
        return orderId;
    }

    @Override
    public String toString()
    {
        return "Order [orderId=" + orderId + ", orderGivenAt=" + orderGivenAt + ", username=" + username + ", type=" + type + ", streamId=" + getStreamId()
                + ", streamVersionId=" + streamVersionId + ", nodeId=" + nodeId + ", parameter1=" + parameter1 + ", parameter2=" + parameter2 + ", parameter3="
                + parameter3 + ", info1=" + info1 + ", info2=" + info2 + "]";
    }

}
