/*
 * Maps one row of EL_NM_ORDER_PHASES to a persistent object keyed by an embedded composite id,
 * whose orderId, host and phaseId properties are bound to their columns here. The mapping
 * annotations sit on the fields, so the persistence provider reads and writes the fields directly
 * and the accessors serve only callers. The short constructor fills exactly the columns declared
 * non-null, and the long one fills every column. Proxying is switched off, so Hibernate loads a
 * phase as an instance of this class rather than as a lazy proxy. Serializable lets the object
 * travel wherever Java serialization is used.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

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

/**
 * 
 * This class is used for basic management of the order phases
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_NM_ORDER_PHASES")
public class OrderPhaseVO implements Serializable {

    /**
     * Each override binds one key part to its column, and all three are non-null, so a phase row
     * cannot be stored without all three key values. Precision 22 with scale 0 describes whole
     * numbers of up to 22 digits.
     */
    @EmbeddedId 
    @AttributeOverrides({
            @AttributeOverride(name = "orderId", column = @Column(name = "ORDERID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
            @AttributeOverride(name = "phaseId", column = @Column(name = "PHASEID", nullable = false, precision = 22, scale = 0)) })
    private OrderPhaseId id;

    /**
     * Column lengths only shape a generated schema and nothing in this class checks them, so a
     * type longer than 100 characters is rejected, if at all, by the database and not here.
     */
    @Column(name = "TYPE", nullable = false, length = 100)
    private String type;

    /**
     * Status is nullable and stays null after the short constructor, so readers must handle a null
     * status.
     */
    @Column(name = "STATUS", length = 10)
    private String status;

    /**
     * Each start moment is kept in three timestamp columns (GMT, local and system) that hold date
     * and time of day; the local and system values have a separate Integer TZ column and GMT has
     * none.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "STARTTIMEGMT")
    private Date startTimeGMT;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "STARTTIMELOCAL")
    private Date startTimeLocal;

    /**
     * Declared as Integer rather than int, so an unset zone value is written as SQL NULL instead
     * of 0.
     */
    @Column(name = "STARTTIMELOCALTZ")
    private Integer startTimeLocalTZ;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "STARTTIMESYSTEM")
    private Date startTimeSystem;

    @Column(name = "STARTTIMESYSTEMTZ")
    private Integer startTimeSystemTZ;

    /**
     * The end columns mirror the start columns one for one; all are nullable and are left null by
     * the short constructor.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ENDTIMEGMT")
    private Date endTimeGMT;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ENDTIMELOCAL")
    private Date endTimeLocal;

    @Column(name = "ENDTIMELOCALTZ")
    private Integer endTimeLocalTZ;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ENDTIMESYSTEM")
    private Date endTimeSystem;

    @Column(name = "ENDTIMESYSTEMTZ")
    private Integer endTimeSystemTZ;

    @Column(name = "PROGRESSINFO", length = 200)
    private String progressInfo;

    /**
     * The three parameter columns allow up to 4000 characters each, while progressInfo and the two
     * info columns allow only 200.
     */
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
     * Nullable, so a phase need not refer to a stream.
     */
    @Column(name = "STREAMID")
    private Long streamId;

    @Column(name = "TARGETID", length = 200)
    private String targetId;

    /**
     * Both flags are primitive booleans declared non-null, so a new instance starts with false
     * rather than null; CHAR(1) only matters when the schema is generated.
     */
    @Column(name = "ABORTABLE", nullable = false, columnDefinition = "CHAR(1)")
    private boolean abortable;
    
    @Column(name = "CRITICAL", nullable = false, columnDefinition = "CHAR(1)")
    private boolean critical;

    
    /**
     * JPA needs this no-argument constructor to create instances before it fills the fields from a
     * row.
     */
    public OrderPhaseVO() {
    }

    /**
     * Sets exactly the fields whose columns are non-null (id, type, abortable and critical) and
     * leaves every other field null, so the object meets the non-null constraints as long as id
     * and type are not null.
     */
    public OrderPhaseVO(OrderPhaseId id, String type, boolean abortable, boolean critical) {
        this.id = id;
        this.type = type;
        this.abortable = abortable;
        this.critical = critical;
    }

    /**
     * Copies each argument into its field as given, with no checks and no copies of the Date
     * objects, so changing a passed Date later also changes this phase.
     */
    public OrderPhaseVO(OrderPhaseId id, String type, String status,
                        Date startTimeGMT, Date startTimeLocal, Integer startTimeLocalTZ, Date startTimeSystem, Integer startTimeSystemTZ,
                        Date endTimeGMT, Date endTimeLocal, Integer endTimeLocalTZ, Date endTimeSystem, Integer endTimeSystemTZ,
                        String progressInfo, String parameter1, String parameter2, String parameter3, 
                        String info1, String info2, Long streamId, String targetId, boolean abortable, boolean critical) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.startTimeGMT = startTimeGMT;
        this.startTimeLocal = startTimeLocal;
        this.startTimeLocalTZ = startTimeLocalTZ;
        this.startTimeSystem = startTimeSystem;
        this.startTimeSystemTZ = startTimeSystemTZ;
        this.endTimeGMT = endTimeGMT;
        this.endTimeLocal = endTimeLocal;
        this.endTimeLocalTZ = endTimeLocalTZ;
        this.endTimeSystem = endTimeSystem;
        this.endTimeSystemTZ = endTimeSystemTZ;
        this.progressInfo = progressInfo;
        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
        this.parameter3 = parameter3;
        this.info1 = info1;
        this.info2 = info2;
        this.streamId = streamId;
        this.targetId = targetId;
        this.abortable = abortable;
        this.critical = critical;
    }

    public OrderPhaseId getId() {
        return id;
    }

    public void setId(OrderPhaseId id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getStartTimeGMT() {
        return startTimeGMT;
    }

    public void setStartTimeGMT(Date startTimeGMT) {
        this.startTimeGMT = startTimeGMT;
    }

    public Date getStartTimeLocal() {
        return startTimeLocal;
    }

    public void setStartTimeLocal(Date startTimeLocal) {
        this.startTimeLocal = startTimeLocal;
    }

    public Integer getStartTimeLocalTZ() {
        return startTimeLocalTZ;
    }

    public void setStartTimeLocalTZ(Integer startTimeLocalTZ) {
        this.startTimeLocalTZ = startTimeLocalTZ;
    }

    public Date getStartTimeSystem() {
        return startTimeSystem;
    }

    public void setStartTimeSystem(Date startTimeSystem) {
        this.startTimeSystem = startTimeSystem;
    }

    public Integer getStartTimeSystemTZ() {
        return startTimeSystemTZ;
    }

    public void setStartTimeSystemTZ(Integer startTimeSystemTZ) {
        this.startTimeSystemTZ = startTimeSystemTZ;
    }

    public Date getEndTimeGMT() {
        return endTimeGMT;
    }

    public void setEndTimeGMT(Date endTimeGMT) {
        this.endTimeGMT = endTimeGMT;
    }

    public Date getEndTimeLocal() {
        return endTimeLocal;
    }

    public void setEndTimeLocal(Date endTimeLocal) {
        this.endTimeLocal = endTimeLocal;
    }

    public Integer getEndTimeLocalTZ() {
        return endTimeLocalTZ;
    }

    public void setEndTimeLocalTZ(Integer endTimeLocalTZ) {
        this.endTimeLocalTZ = endTimeLocalTZ;
    }
    
    public Date getEndTimeSystem() {
        return endTimeSystem;
    }

    public void setEndTimeSystem(Date endTimeSystem) {
        this.endTimeSystem = endTimeSystem;
    }

    public Integer getEndTimeSystemTZ() {
        return endTimeSystemTZ;
    }

    public void setEndTimeSystemTZ(Integer endTimeSystemTZ) {
        this.endTimeSystemTZ = endTimeSystemTZ;
    }

    public String getProgressInfo() {
        return progressInfo;
    }

    public void setProgressInfo(String progressInfo) {
        this.progressInfo = progressInfo;
    }

    public String getParameter1() {
        return parameter1;
    }

    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public Long getStreamId() {
        return streamId;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * getAbortable and isAbortable return the same field, so either accessor name reads the same
     * value.
     */
    public boolean getAbortable() {
        return abortable;
    }

    public void setAbortable(boolean abortable) {
        this.abortable = abortable;
    }
    
    /**
     * Returns the same field as isCritical.
     */
    public boolean getCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isAbortable() {
        return abortable;
    }
}
