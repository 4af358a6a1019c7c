/*
 * Per-host part of an order, stored in EL_NM_HOST_ORDERS under a composite key of order id and
 * host. The link to the order shares the ORDERID column with the key through MapsId, so the key's
 * order id must match the linked order. Each host order carries a status, end times in GMT and
 * local time, and its phases; addPhase is the only way to add a phase, and phases cascade with
 * their host order.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.OrderPhaseId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@Entity
@Table(name = "EL_NM_HOST_ORDERS")
public class HostOrder extends AbstractEntity
{
	/**
	 * Embeddable composite key; equals and hashCode both use host and orderId, so keys with the
	 * same values match in hash sets and in the persistence context.
	 */
	@Embeddable
    public static class HostOrderPK implements Serializable {
	
		private static final long serialVersionUID = -8681727710333832295L;
	
		@Column(name = "ORDERID")
	    private long orderId;
	    
		@Column(name = "HOST", length = 100)
	    private String host;
	    
	    protected HostOrderPK() {
	    }
	    
	    /**
	     * The Long argument is unboxed into the primitive field, so passing null throws
	     * NullPointerException.
	     */
	    public HostOrderPK(Long orderId, String host) {
	        this.orderId = orderId;
	        this.host = host;
	    }
	    
	    public long getOrderId()
	    {
	        return orderId;
	    }
	    
	    public String getHost()
	    {
	        return host;
	    }
	    
	    
	
	    @Override
	    public int hashCode()
	    {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((host == null) ? 0 : host.hashCode());
	        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves; for orderId 5
	        // and host hash h the result is 31 * (31 + h) + 5.
	        result = prime * result + (int) (orderId ^ (orderId >>> 32));
	        return result;
	    }
	
	    @Override
	    public boolean equals(Object obj)
	    {
	        if (this == obj)
	        {
	            return true;
	        }
	        if (obj == null)
	        {
	            return false;
	        }
	        // Compares exact classes, so an instance of a subclass is never equal to this key.
	        if (getClass() != obj.getClass())
	        {
	            return false;
	        }
	        HostOrderPK other = (HostOrderPK) obj;
	        if (host == null)
	        {
	            if (other.host != null)
	            {
	                return false;
	            }
	        }
	        else if (!host.equals(other.host))
	        {
	            return false;
	        }
	        if (orderId != other.orderId)
	        {
	            return false;
	        }
	        return true;
	    }
	    
	    @Override
	    public String toString() {
	        return "HostOrderPK [orderId=" + orderId + ", host=" + host + "]";
	    }
    }

	/**
	 * Nested static metamodel that exposes only the orderId attribute of the key.
	 */
	@StaticMetamodel(HostOrderPK.class)
	public static class HostOrderPK_ {
	    public static volatile SingularAttribute<HostOrderPK, Long> orderId;
	}

    @EmbeddedId
    private HostOrderPK id;
    
    /**
     * MapsId("orderId") fills the key's ORDERID from the linked order, so the association and the
     * key column stay the same value.
     */
    @MapsId("orderId")
    @ManyToOne
    @JoinColumn(name = "ORDERID")
    private Order order;
    
    @Column(name = "STATUS", length = 10)
    private String status;
    
    @Column(name = "ENDTIMEGMT")
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTimeGmt;
    
    @Column(name = "ENDTIMELOCAL")
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTimeLocal;
    
    /**
     * Cascade ALL with mappedBy "hostOrder" makes OrderPhase own the foreign key, and phases are
     * saved and removed together with their host order; on load they are fetched in ascending
     * phaseId order.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy="hostOrder")
    @OrderBy("id.phaseId ASC")
    private Set<OrderPhase> phases = new HashSet<OrderPhase>();
    
    protected HostOrder() {
    }
    
    /**
     * Reads the order's id at construction, so the key holds whatever id the order has at that
     * moment; a null order throws NullPointerException.
     */
    public HostOrder(Order order, String host, String status) {
		this.order = order;
		this.id = new HostOrderPK(order.getOrderId().getValue(), host);
		this.status = status;
	}
    
    public HostOrderPK getId() {
		return id;
	}
    
    public String getStatus() {
		return status;
	}
    
    public void setStatus(String status) {
		this.status = status;
	}
    
    /**
     * Delegates to the key, so it throws NullPointerException when the id is null.
     */
    public String getHost() {
        return id.getHost();
    }
    
    /**
     * Creates a phase that points back at this host order and adds it to the set; if an equal
     * phase is already present, the set keeps the old one but the new object is still returned.
     */
    public OrderPhase addPhase(long phaseId, String phaseType) {
    	OrderPhase phase = new OrderPhase(this, new OrderPhaseId(phaseId), phaseType);
    	phases.add(phase);
    	return phase;
    }

    public Set<OrderPhase> getPhases() {
    	// Read-only view, which is why addPhase is the only way to add phases.
    	return Collections.unmodifiableSet(phases);
    }
    
    @Override
    protected Serializable getEntityId()
    {
        return id;
    }
    
    public Date getEndTimeLocal()
    {
        return endTimeLocal;
    }
    
    public void setEndTimeLocal(Date endTimeLocal)
    {
        this.endTimeLocal = endTimeLocal;
    }
    
    public Date getEndTimeGmt()
    {
        return endTimeGmt;
    }
    
    public void setEndTimeGmt(Date endTimeGmt)
    {
        this.endTimeGmt = endTimeGmt;
    }
}
