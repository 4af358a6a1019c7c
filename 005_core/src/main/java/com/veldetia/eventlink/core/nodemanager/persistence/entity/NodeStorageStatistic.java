/*
 * Maps one row of EL_NODE_STORAGE_STATISTICS: a key from NodeStorageStatisticId with its nodeId
 * and storageType mapped here, a byte count, and GMT, system and local timestamps, the last two
 * with TZ integers. Unlike the reject, schedule and param entities, it carries no Proxy
 * annotation, so Hibernate's default lazy proxying applies. It also defines equals and hashCode
 * from the key alone.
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

@Entity
@Table(name="EL_NODE_STORAGE_STATISTICS")
public class NodeStorageStatistic implements Serializable {

    
    /**
     * STORAGETYPE is declared one character wide, so storageType values must fit that width in the
     * schema.
     */
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "nodeId", column = @Column(name = "NODEID", nullable = false, precision = 22, scale = 0) ),
                          @AttributeOverride(name = "storageType", column = @Column(name = "STORAGETYPE", nullable = false, length = 1) ) } )
    private NodeStorageStatisticId id;
                                                
    @Temporal(TemporalType.TIMESTAMP) 
    @Column(name="TIMELOCAL", nullable = false)
    private Date timeLocal;
    
    @Column(name="TIMELOCALTZ", nullable = false)
    private int timeLocalTZ;   
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="TIMESYSTEM", nullable = false)
    private Date timeSystem;
    
    @Column(name="TIMESYSTEMTZ", nullable = false)
    private int timeSystemTZ;    

    @Column(name="BYTES", nullable = false, precision = 20, scale = 0)
    private long bytes;    

    /**
     * TIMEGMT is an ordinary column here, not part of the key as it is for reject statistics.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="TIMEGMT", nullable = false)
    private Date timeGMT;


    public NodeStorageStatistic() {      
    }

        
    /**
     * timeGMT comes right after the system arguments and bytes comes last, which differs from the
     * field declaration order.
     */
    public NodeStorageStatistic(NodeStorageStatisticId id,
                                Date timeLocal, int timeLocalTZ,
                                Date timeSystem, int timeSystemTZ, Date timeGMT,
                                long bytes) {
        this.id = id;            
        this.timeLocal = timeLocal;
        this.timeLocalTZ = timeLocalTZ;
        this.timeSystem = timeSystem;
        this.timeSystemTZ = timeSystemTZ;      
        this.timeGMT = timeGMT;            
        this.bytes = bytes;   
    }

    
    public NodeStorageStatisticId getId() {
        return id;
    }

    public void setId(NodeStorageStatisticId id) {
        this.id = id;
    }
    

    public Date getTimeLocal() {
        return timeLocal;
    }

    public void setTimeLocal(Date timeLocal) {
        this.timeLocal = timeLocal;
    }

    
    public int getTimeLocalTZ() {
        return timeLocalTZ;
    }

    public void setTimeLocalTZ(int timeLocalTZ) {
        this.timeLocalTZ = timeLocalTZ;
    }

    
    public Date getTimeSystem() {
        return timeSystem;
    }

    public void setTimeSystem(Date timeSystem) {
        this.timeSystem = timeSystem;
    }

    
    public int getTimeSystemTZ() {
        return timeSystemTZ;
    }

    public void setTimeSystemTZ(int timeSystemTZ) {
        this.timeSystemTZ = timeSystemTZ;
    }

    
    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }      
    
    
    public Date getTimeGMT() {
        return timeGMT;
    }

    public void setTimeGMT(Date timeGMT) {
        this.timeGMT = timeGMT;
    }    


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means only instances of exactly this class compare
		// equal; a subclass instance with the same id is not equal.
		if (getClass() != obj.getClass())
			return false;
		NodeStorageStatistic other = (NodeStorageStatistic) obj;
		// Two instances with null ids are equal, so all instances still lacking a key compare
		// equal to each other.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
    
    
}
