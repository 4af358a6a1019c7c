package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.vo.CorrectionExecutionsVO;

import it.sauronsoftware.cron4j.Predictor;
import it.sauronsoftware.cron4j.SchedulingPattern;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the ER_SCHEDULED_CORRECTION_EXES database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name = "ER_SCHEDULED_CORRECTION_EXES")
public class ScheduledCorrectionExecutions implements Serializable {

    /**
     * The key is drawn from the database sequence one value at a time, so it stays null until the
     * entity is persisted and is not part of equals or hashCode.
     */
    @Id
    @SequenceGenerator(name = "ER_SCHEDULEDEXECUTIONID_GENERATOR", sequenceName = "ER_SCHEDULEDEXECUTIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ER_SCHEDULEDEXECUTIONID_GENERATOR")
    @Column(name = "SCHEDULEDEXECUTIONID")
    private Long scheduledExecutionId;

    /**
     * Left null by the constructor; it is set later through the setter, and equality and hashing
     * depend only on this field.
     */
    @Column(name = "EXECUTIONID", precision = 22, scale = 0)
    private Long executionId;

    @Column(name = "CORRECTIONRULEID", nullable = false, precision = 22, scale = 0)
    private long correctionRuleId;

    @Column(name = "CORRECTIONRULENAME", nullable = false, length = 50)
    private String correctionRuleName;

    @Column(name = "CORRECTIONRULEVERSION", nullable = false)
    private int correctionRuleVersion;

    /**
     * Required by the table, so every row must carry a next run time; the constructor derives it
     * from the scheduling pattern.
     */
    @Column(name = "NEXTEXECUTIONTIME", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date nextExecutionTime;

    /**
     * Nullable, and left null by the constructor until a run has happened.
     */
    @Column(name = "LASTEXECUTIONTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastExecutionTime;

    @Column(name = "COMMITTEDTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date committedTime;

    @Column(name = "STREAMID", nullable = false)
    private long streamId;

    @Column(name = "STREAMNAME", nullable = false, length = 50)
    private String streamName;

    @Column(name = "NODEID", nullable = false)
    private long nodeId;

    @Column(name = "NODENAME", nullable = false, length = 50)
    private String nodeName;

    @Column(name = "STORAGE", nullable = false, length = 20)
    private String storage;

    /**
     * Nullable, and not set by the constructor, so a new row has no host until one is assigned.
     */
    @Column(name = "HOST", length = 100)
    private String host;

    @Column(name = "STATE", nullable = false, length = 20)
    private String state;

    public ScheduledCorrectionExecutions() {
    }

    /**
     * Takes the rule identity from the value object but the name and version from the rule itself,
     * so both must describe the same rule. The next run is computed from the current time, and the
     * new row always starts in the scheduled state.
     */
    public ScheduledCorrectionExecutions(CorrectionExecutionsVO correctionExecVO, CorrectionRule correctionRule, SchedulingPattern pattern)
            throws DaoException {
        correctionRuleId = correctionExecVO.getCorrectionRuleId();
        correctionRuleName = correctionRule.getName();
        correctionRuleVersion = correctionRule.getVersion();
        // cron4j's Predictor starts from the moment it is created, so the result is the first time
        // after construction that matches the pattern.
        nextExecutionTime = new Predictor(pattern).nextMatchingDate();
        streamId = correctionExecVO.getStreamId();
        streamName = correctionExecVO.getStreamName();
        nodeId = correctionExecVO.getNodeId();
        nodeName = correctionExecVO.getNodeName();
        storage = correctionExecVO.getStorage();
        state = CorrectionAction.STATE_SCHEDULED;
    }

    /**
     * @return the scheduledExecutionId
     */
    public Long getScheduledExecutionId() {
        return scheduledExecutionId;
    }

    /**
     * @param scheduledExecutionId
     *            the scheduledExecutionId to set
     */
    public void setScheduledExecutionId(Long scheduledExecutionId) {
        this.scheduledExecutionId = scheduledExecutionId;
    }

    /**
     * @return the executionId
     */
    public Long getExecutionId() {
        return executionId;
    }

    /**
     * @param executionId
     *            the executionId to set
     */
    public void setExecutionId(Long executionId) {
        this.executionId = executionId;
    }

    /**
     * @return the correctionRuleId
     */
    public long getCorrectionRuleId() {
        return correctionRuleId;
    }

    /**
     * @param correctionRuleId
     *            the correctionRuleId to set
     */
    public void setCorrectionRuleId(long correctionRuleId) {
        this.correctionRuleId = correctionRuleId;
    }

    /**
     * @return the correctionRuleName
     */
    public String getCorrectionRuleName() {
        return correctionRuleName;
    }

    /**
     * @param correctionRuleName
     *            the correctionRuleName to set
     */
    public void setCorrectionRuleName(String correctionRuleName) {
        this.correctionRuleName = correctionRuleName;
    }

    /**
     * @return the correctionRuleVersion
     */
    public int getCorrectionRuleVersion() {
        return correctionRuleVersion;
    }

    /**
     * @param correctionRuleVersion
     *            the correctionRuleVersion to set
     */
    public void setCorrectionRuleVersion(int correctionRuleVersion) {
        this.correctionRuleVersion = correctionRuleVersion;
    }

    /**
     * @return the nextExecutionTime
     */
    public Date getNextExecutionTime() {
        return nextExecutionTime;
    }

    /**
     * @param nextExecutionTime
     *            the nextExecutionTime to set
     */
    public void setNextExecutionTime(Date nextExecutionTime) {
        this.nextExecutionTime = nextExecutionTime;
    }

    /**
     * @return the lastExecutionTime
     */
    public Date getLastExecutionTime() {
        return lastExecutionTime;
    }

    /**
     * @param lastExecutionTime
     *            the lastExecutionTime to set
     */
    public void setLastExecutionTime(Date lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }

    /**
     * @return the committedTime
     */
    public Date getCommittedTime() {
        return committedTime;
    }

    /**
     * @param committedTime
     *            the committedTime to set
     */
    public void setCommittedTime(Date committedTime) {
        this.committedTime = committedTime;
    }

    /**
     * @return the streamId
     */
    public long getStreamId() {
        return streamId;
    }

    /**
     * @param streamId
     *            the streamId to set
     */
    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    /**
     * @return the streamName
     */
    public String getStreamName() {
        return streamName;
    }

    /**
     * @param streamName
     *            the streamName to set
     */
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * @return the nodeId
     */
    public long getNodeId() {
        return nodeId;
    }

    /**
     * @param nodeId
     *            the nodeId to set
     */
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * @return the nodeName
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * @param nodeName
     *            the nodeName to set
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * @return the storage
     */
    public String getStorage() {
        return storage;
    }

    /**
     * @param storage
     *            the storage to set
     */
    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host
     *            the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints every column, including null ones, which show as "null".
        final StringBuilder s = new StringBuilder();
        s.append("ScheduledCorrectionExecutions [scheduledExecutionId=");
        s.append(scheduledExecutionId);
        s.append(", executionId=");
        s.append(executionId);
        s.append(", correctionRuleId=");
        s.append(correctionRuleId);
        s.append(", correctionRuleName=");
        s.append(correctionRuleName);
        s.append(", correctionRuleVersion=");
        s.append(correctionRuleVersion);
        s.append(", nextExecutionTime=");
        s.append(nextExecutionTime);
        s.append(", lastExecutionTime=");
        s.append(lastExecutionTime);
        s.append(", committedTime=");
        s.append(committedTime);
        s.append(", streamId=");
        s.append(streamId);
        s.append(", streamName=");
        s.append(streamName);
        s.append(", nodeId=");
        s.append(nodeId);
        s.append(", nodeName=");
        s.append(nodeName);
        s.append(", storage=");
        s.append(storage);
        s.append(", host=");
        s.append(host);
        s.append(", state=");
        s.append(state);
        s.append("]");

        return s.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        // The hash depends only on the class, so it stays the same when setExecutionId is called
        // and remains consistent with equals.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + getClass().hashCode();
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Two rows are equal when their executionIds match, whatever their other columns hold; a
        // row with a null executionId is equal only to itself.
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Compares exact runtime classes, so a subclass instance is never equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }

        ScheduledCorrectionExecutions other = (ScheduledCorrectionExecutions) obj;
        if (executionId == null) {
            return false;
        } else if (!executionId.equals(other.executionId)) {
            return false;
        }

        return true;
    }
}
