/*
 * Maps one row of EL_NODE_REJECT_STATISTICS as a mutable JPA entity with no behaviour of its own.
 * Each row has a composite key from NodeRejectStatisticId (node id, storage name, GMT time), local
 * and system timestamps each paired with a TZ integer, and four numeric counters. The mapping
 * annotations sit on fields, so the provider reads and writes the fields directly. The getters and
 * setters serve only application code, and any logic added to them would not run when rows are
 * loaded.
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

@Entity
@Proxy(lazy=false)
@Table(name="EL_NODE_REJECT_STATISTICS")
public class NodeRejectStatistic implements Serializable { 
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "nodeId", column = @Column(name = "NODEID", nullable = false, precision = 22, scale = 0) ),
                          @AttributeOverride(name = "storageName", column = @Column(name = "STORAGENAME", nullable = false, length = 20) ),
                          @AttributeOverride(name = "timeGMT", column = @Column(name = "TIMEGMT", nullable = false) ) } )
    private NodeRejectStatisticId id;
                                                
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

    /**
     * RECORDS, BYTES and EPOCH are Java longs; precision 20 only describes the column for schema
     * generation and is not checked in Java.
     */
    @Column(name="RECORDS", nullable = false, precision = 20, scale = 0)
    private long records;

    @Column(name="BYTES", nullable = false, precision = 20, scale = 0)
    private long bytes;

    @Column(name="CYCLES", nullable = false)
    private int cycles;

    @Column(name="EPOCH", nullable = false, precision = 20, scale = 0)
    private long epoch;
   

    /**
     * JPA requires this so the provider can instantiate the entity before setting its fields.
     */
    public NodeRejectStatistic() {     
    }

        
    /**
     * Dates are stored by reference, not copied, so a caller that later mutates a passed Date also
     * changes this entity. Each Date is followed by its TZ value, and swapping two same-typed
     * neighbours still compiles without error.
     */
    public NodeRejectStatistic(NodeRejectStatisticId id,
                               Date timeLocal, int timeLocalTZ, 
                               Date timeSystem, int timeSystemTZ,
                               long records, long bytes, int cycles, long epoch) {
        this.id = id;            
        this.timeLocal = timeLocal;
        this.timeLocalTZ = timeLocalTZ;
        this.timeSystem = timeSystem;
        this.timeSystemTZ = timeSystemTZ;                                        
        this.records = records;
        this.bytes = bytes;
        this.cycles = cycles;
        this.epoch = epoch;
    }

    
    public NodeRejectStatisticId getId() {
        return id;
    }

    public void setId(NodeRejectStatisticId id) {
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
    
    
    public long getRecords() {
        return records;
    }

    public void setRecords(long records) {
        this.records = records;
    }

    
    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }
    
    
    public int getCycles() {
        return cycles;
    }

    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    
    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

}
