/*
 * Maps one row of EL_NODE_SCHEDULE_STATISTICS, keyed by node id and schedule id through
 * NodeScheduleStatisticId. A row records three moments of a schedule run: the requested start, the
 * actual start and the end. Each moment is kept three ways: a GMT timestamp, a system timestamp
 * with a TZ integer, and a local timestamp with a TZ integer. Alongside these sit status and type
 * strings, a try count, and optional stream and node names. The class is a field-access bean with
 * no logic, and Hibernate fills it through the no-arg constructor without ever proxying it lazily.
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
@Table(name="EL_NODE_SCHEDULE_STATISTICS")
public class NodeScheduleStatistic implements Serializable {
    
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "nodeId", column = @Column(name = "NODEID", nullable = false, precision = 22, scale = 0) ),
                          @AttributeOverride(name = "scheduleId", column = @Column(name = "SCHEDULEID", nullable = false, length = 20 ) )} )
    private NodeScheduleStatisticId id;
    

    /**
     * Requested start in its GMT, system and local forms. Only the system and local forms carry a
     * TZ integer, each stored in its own non-null column.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="REQUESTEDSTARTGMT", nullable = false)
    private Date requestedStartGMT; 
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="REQUESTEDSTARTSYSTEM", nullable = false)
    private Date requestedStartSystem; 
    
    @Column(name="REQUESTEDSTARTSYSTEMTZ", nullable = false)
    private int requestedStartSystemTZ; 

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="REQUESTEDSTARTLOCAL", nullable = false)
    private Date requestedStartLocal;      
    
    @Column(name="REQUESTEDSTARTLOCALTZ", nullable = false)
    private int requestedStartLocalTZ;
   


    /**
     * The actual-start group repeats the requested-start layout column for column: GMT, system
     * plus TZ, local plus TZ.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="ACTUALSTARTGMT", nullable = false)
    private Date actualStartGMT;
   
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="ACTUALSTARTSYSTEM", nullable = false)
    private Date actualStartSystem;       
    
    @Column(name="ACTUALSTARTSYSTEMTZ", nullable = false)
    private int actualStartSystemTZ; 

    @Temporal(TemporalType.TIMESTAMP)   
    @Column(name="ACTUALSTARTLOCAL", nullable = false)
    private Date actualStartLocal; 
    
    @Column(name="ACTUALSTARTLOCALTZ", nullable = false)
    private int actualStartLocalTZ;     



    /**
     * The end group follows the same layout again. Every timestamp and TZ column of all three
     * groups is declared NOT NULL, so the mapping expects each moment in every form to be set
     * before the row is persisted.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="ENDGMT", nullable = false)
    private Date endGMT;  
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="ENDSYSTEM", nullable = false)
    private Date endSystem;
    
    @Column(name="ENDSYSTEMTZ", nullable = false)
    private int endSystemTZ; 
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="ENDLOCAL", nullable = false)
    private Date endLocal;
    
    @Column(name="ENDLOCALTZ", nullable = false)
    private int endLocalTZ;  
    
   
    /**
     * STATUS and TYPE are free strings limited to 10 characters in the column definition. This
     * class enforces no set of allowed values and no length.
     */
    @Column(name="STATUS", nullable = false, length = 10)
    private String status;
    
    @Column(name="TYPE", nullable = false, length = 10)
    private String type;    
    
    /**
     * tryCount is a Java long; precision 22 is only a schema hint.
     */
    @Column(name="TRYCOUNT", nullable = false, precision = 22, scale = 0)
    private long tryCount;

    
    /**
     * streamName and nodeName are the only mapped fields without nullable=false, so they alone may
     * be left null.
     */
    @Column(name="STREAMNAME", length = 50)
    private String streamName;
    
    @Column(name="NODENAME", length = 50)
    private String nodeName;


    /**
     * JPA needs this to instantiate the entity before populating its fields.
     */
    public NodeScheduleStatistic() {        
    }
        

    /**
     * Arguments come in this order: requested start, actual start, end, then status, type,
     * tryCount, streamName, nodeName. Within each time group the order is GMT, system, system TZ,
     * local, local TZ. Many neighbouring parameters share a type, so a transposed Date or int
     * compiles silently and lands in the wrong column.
     */
    public NodeScheduleStatistic(NodeScheduleStatisticId id,
                                 Date requestedStartGMT, Date requestedStartSystem,
                                 int requestedStartSystemTZ, Date requestedStartLocal, 
                                 int requestedStartLocalTZ, Date actualStartGMT, 
                                 Date actualStartSystem, int actualStartSystemTZ,
                                 Date actualStartLocal, int actualStartLocalTZ,
                                 Date endGMT, Date endSystem, int endSystemTZ, Date endLocal, int endLocalTZ, 
                                 String status, String type, long tryCount, String streamName, String nodeName) {
        // Dates are kept by reference, not copied, so later mutation of a caller's Date also
        // changes this entity.
        this.id = id;        
        this.requestedStartGMT = requestedStartGMT;
        this.requestedStartSystem = requestedStartSystem;
        this.requestedStartSystemTZ = requestedStartSystemTZ;   
        this.requestedStartLocal = requestedStartLocal;
        this.requestedStartLocalTZ = requestedStartLocalTZ;
        this.actualStartGMT = actualStartGMT;
        this.actualStartSystem = actualStartSystem;
        this.actualStartSystemTZ = actualStartSystemTZ;
        this.actualStartLocal = actualStartLocal;
        this.actualStartLocalTZ = actualStartLocalTZ;
        this.endGMT = endGMT;
        this.endSystem = endSystem;
        this.endSystemTZ = endSystemTZ;
        this.endLocal = endLocal;
        this.endLocalTZ = endLocalTZ;        
        this.status = status;
        this.type = type;
        this.tryCount = tryCount;
        this.streamName = streamName;
        this.nodeName = nodeName;
    }

    
    public NodeScheduleStatisticId getId() {
        return this.id;
    }

    public void setId(NodeScheduleStatisticId id) {
        this.id = id;
    }

          
    /**
     * Getters like this one return the stored Date itself, so a caller mutating it alters the
     * entity's state.
     */
    public Date getRequestedStartGMT() {
        return this.requestedStartGMT;
    }

    public void setRequestedStartGMT(Date requestedStartGMT) {
        this.requestedStartGMT = requestedStartGMT;
    }
    
    
    public Date getRequestedStartSystem() {
        return this.requestedStartSystem;
    }

    public void setRequestedStartSystem(Date requestedStartSystem) {
        this.requestedStartSystem = requestedStartSystem;
    }
    
    
    public int getRequestedStartSystemTZ() {
        return this.requestedStartSystemTZ;
    }

    public void setRequestedStartSystemTZ(int requestedStartSystemTZ) {
        this.requestedStartSystemTZ = requestedStartSystemTZ;
    }
    
    
    public Date getRequestedStartLocal() {
        return this.requestedStartLocal;
    }

    public void setRequestedStartLocal(Date requestedStartLocal) {
        this.requestedStartLocal = requestedStartLocal;
    }
    
    
    public int getRequestedStartLocalTZ() {
        return this.requestedStartLocalTZ;
    }

    public void setRequestedStartLocalTZ(int requestedStartLocalTZ) {
        this.requestedStartLocalTZ = requestedStartLocalTZ;
    }    
    
    
    public Date getActualStartGMT() {
        return this.actualStartGMT;
    }

    public void setActualStartGMT(Date actualStartGMT) {
        this.actualStartGMT = actualStartGMT;
    }
    

    public Date getActualStartSystem() {
        return this.actualStartSystem;
    }

    public void setActualStartSystem(Date actualStartSystem) {
        this.actualStartSystem = actualStartSystem;
    }  
    
    
    public int getActualStartSystemTZ() {
        return this.actualStartSystemTZ;
    }

    public void setActualStartSystemTZ(int actualStartSystemTZ) {
        this.actualStartSystemTZ = actualStartSystemTZ;
    }  
    

    public Date getActualStartLocal() {
        return this.actualStartLocal;
    }

    public void setActualStartLocal(Date actualStartLocal) {
        this.actualStartLocal = actualStartLocal;
    }  
    
    
    public int getActualStartLocalTZ() {
        return this.actualStartLocalTZ;
    }

    public void setActualStartLocalTZ(int actualStartLocalTZ) {
        this.actualStartLocalTZ = actualStartLocalTZ;
    }      
    
    
    public Date getEndGMT() {
        return this.endGMT;
    }

    public void setEndGMT(Date endGMT) {
        this.endGMT = endGMT;
    }
    

    public Date getEndSystem() {
        return this.endSystem;
    }

    public void setEndSystem(Date endSystem) {
        this.endSystem = endSystem;
    }     
    
    
    public int getEndSystemTZ() {
        return this.endSystemTZ;
    }

    public void setEndSystemTZ(int endSystemTZ) {
        this.endSystemTZ = endSystemTZ;
    }  
    
    
    public Date getEndLocal() {
        return this.endLocal;
    }

    public void setEndLocal(Date endLocal) {
        this.endLocal = endLocal;
    }     
    
    
    public int getEndLocalTZ() {
        return this.endLocalTZ;
    }

    public void setEndLocalTZ(int endLocalTZ) {
        this.endLocalTZ = endLocalTZ;
    }       
                
    
    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    
    
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }    
    

    public long getTryCount() {
        return this.tryCount;
    }

    public void setTryCount(long tryCount) {
        this.tryCount = tryCount;
    }    
    
    
    public String getStreamName() {
        return this.streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }


    public String getNodeName() {
        return this.nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
      
 
}
