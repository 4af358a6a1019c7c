/*
 * Acts as the composite key of NodeScheduleStatistic, pairing a numeric node id with a string
 * schedule id. Value-based equals and hashCode let separately built keys match the same row.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class NodeScheduleStatisticId implements Serializable {
    
    private long nodeId;
    
    /**
     * The column name and the 20-character limit come from the owning entity's override.
     */
    private String scheduleId;


    public NodeScheduleStatisticId() {        
    }
   

    public NodeScheduleStatisticId(long nodeId, String scheduleId) {
        this.nodeId = nodeId;
        this.scheduleId = scheduleId;
    }

    
    public long getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
    
    
    public String getScheduleId() {
        return this.scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
      

    public boolean equals(Object other) {
        // Both parts must match, and a null scheduleId equals only another null scheduleId.
        if ( (this == other ) ) return true;
        if ( (other == null ) ) return false;
        if ( !(other instanceof NodeScheduleStatisticId) ) return false;
        NodeScheduleStatisticId castOther = (NodeScheduleStatisticId) other; 
         
        return ( ( (this.getNodeId() == castOther.getNodeId() ) || ( new Long(this.getNodeId() ).equals(castOther.getNodeId() ) ) ) &&
                 ( (this.getScheduleId() == castOther.getScheduleId() ) || ( this.getScheduleId() != null && castOther.getScheduleId() != null && this.getScheduleId().equals(castOther.getScheduleId() ) ) ) );     
    }
    

    public int hashCode() {
        // Uses the same field order as equals, with seed 17 and multiplier 37. For example, nodeId
        // 2 and a null scheduleId give 37*17+2=631, then 631*37=23347.
        int result = 17;
        
        result = 37 * result + new Long(this.getNodeId() ).hashCode();
        result = 37 * result + ( getScheduleId() == null ? 0 : this.getScheduleId().hashCode() );
        
        return result;
    }   
  

}
