/*
 * Serves as the composite primary key of NodeRejectStatistic, identifying a row by node id,
 * storage name and GMT timestamp. Equality over all three values, with a hashCode consistent with
 * it, lets the persistence context and hash-based collections treat two separately built keys with
 * the same values as the same row.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class NodeRejectStatisticId implements Serializable {
    
    /**
     * Column names for nodeId and storageName come only from the owning entity's overrides.
     */
    private long nodeId;
    
    private String storageName;
    
    @Temporal(TemporalType.TIMESTAMP)   
    @Column(name="TIMEGMT", nullable = false)
    private Date timeGMT;


    public NodeRejectStatisticId() {        
    }
   

    public NodeRejectStatisticId(long nodeId, String storageName, Date timeGMT) {
        this.nodeId = nodeId;
        this.storageName = storageName;
        this.timeGMT = timeGMT;
    }

    
    public long getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
    
    
    public String getStorageName() {
        return this.storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }


    public Date getTimeGMT() {
        return this.timeGMT;
    }

    public void setTimeGMT(Date timeGMT) {
        this.timeGMT = timeGMT;
    }


    public boolean equals(Object other) {
        // A field matches when both sides are the same reference, or both are non-null and equals
        // holds, so two null storage names or two null times count as equal. Because the check
        // uses instanceof, subclasses of this key can compare equal too.
        if ( (this == other ) ) return true;
        if ( (other == null ) ) return false;
        if ( !(other instanceof NodeRejectStatisticId) ) return false;
        NodeRejectStatisticId castOther = (NodeRejectStatisticId) other; 
         
        return ( ( (this.getNodeId() == castOther.getNodeId() ) || ( new Long(this.getNodeId() ).equals(castOther.getNodeId() ) ) ) &&
                 ( (this.getStorageName() == castOther.getStorageName() ) || ( this.getStorageName() != null && castOther.getStorageName() != null && this.getStorageName().equals(castOther.getStorageName() ) ) ) &&
                 ( (this.getTimeGMT() == castOther.getTimeGMT() ) || ( this.getTimeGMT() != null && castOther.getTimeGMT() != null && this.getTimeGMT().equals(castOther.getTimeGMT() ) ) ) );     
    }
    

    public int hashCode() {
        // Folds the fields in the same order as equals, with seed 17 and multiplier 37, and null
        // fields add 0. For example, nodeId 5 with both other fields null gives 37*17+5=634, then
        // 634*37=23458, then 23458*37=867946.
        int result = 17;
        
        result = 37 * result + new Long(this.getNodeId() ).hashCode();
        result = 37 * result + ( getStorageName() == null ? 0 : this.getStorageName().hashCode() );
        result = 37 * result + ( getTimeGMT() == null ? 0 : this.getTimeGMT().hashCode() );        
        
        return result;
    }   
  
    
}
