/*
 * Maps one row of ER_SCHEDULED_CORRECTION_EXES as a JPA entity describing a correction run planned
 * for a future time. The main constructor takes the stream, node, storage and rule id from an
 * existing CorrectionExecutionsVO, takes the rule's name and version from a CorrectionRule, and
 * asks cron4j for the next time the given scheduling pattern matches. The row starts in the
 * scheduled state with no execution id; callers attach one later through setExecutionId, and
 * equals treats entries as the same only once that id is present.
 */
package com.veldetia.eventlink.recordcorrection.vo;

import com.veldetia.eventlink.core.nodemanager.correction.CorrectionAction;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.CorrectionRule;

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

@Entity
@Proxy(lazy = false)
@Table(name = "ER_SCHEDULED_CORRECTION_EXES")
public class ScheduledCorrectionExecutions implements Serializable
{

    /**
     * Primary key drawn one value at a time from its own sequence; it plays no part in equals or
     * hashCode.
     */
    @Id
    @SequenceGenerator(name = "ER_SCHEDULEDEXECUTIONID_GENERATOR", sequenceName = "ER_SCHEDULEDEXECUTIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ER_SCHEDULEDEXECUTIONID_GENERATOR")
    @Column(name = "SCHEDULEDEXECUTIONID")
    private Long scheduledExecutionId;

    /**
     * Nullable and left null by the constructor; it is the only field that equals compares.
     */
    @Column(name = "EXECUTIONID", precision = 22, scale = 0)
    private Long executionId;

    @Column(name = "CORRECTIONRULEID", nullable = false, precision = 22, scale = 0)
    private long correctionRuleId;

    @Column(name = "CORRECTIONRULENAME", length = 50, nullable = false)
    private String correctionRuleName;

    /**
     * Unlike the execution entity, rule name and version are required columns here, and version is
     * a primitive int that cannot hold null.
     */
    @Column(name = "CORRECTIONRULEVERSION", nullable = false)
    private int correctionRuleVersion;

    /**
     * Filled by the constructor from the scheduling pattern; it is the only time field that
     * constructor sets, leaving lastExecutionTime and committedTime null.
     */
    @Column(name = "NEXTEXECUTIONTIME", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date nextExecutionTime;
    
    @Column(name = "LASTEXECUTIONTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastExecutionTime;

    @Column(name = "COMMITTEDTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date committedTime;

    @Column(name = "STREAMID", nullable = false)
    private long streamId;

    @Column(name = "STREAMNAME", length = 50, nullable = false)
    private String streamName;

    @Column(name = "NODEID", nullable = false)
    private long nodeId;

    @Column(name = "NODENAME", length = 50, nullable = false)
    private String nodeName;

    @Column(name = "STORAGE", length = 20, nullable = false)
    private String storage;

    /**
     * Nullable, and the constructor does not copy the host from the source execution, so it stays
     * null unless setHost is called.
     */
    @Column(name = "HOST", length = 100, nullable = true)
    private String host;

    @Column(name = "STATE", length = 20, nullable = false)
    private String state;

    public ScheduledCorrectionExecutions()
    {
    }

    /**
     * Dereferences correctionExecVO and correctionRule directly, so both must be non-null or
     * construction ends in a NullPointerException.
     */
    public ScheduledCorrectionExecutions(final CorrectionExecutionsVO correctionExecVO, final CorrectionRule correctionRule, final SchedulingPattern schedulingPattern) throws DaoException
    {
        correctionRuleId = correctionExecVO.getCorrectionRuleId();
        // Name and version come from the rule object rather than the execution record, whose
        // copies of them are nullable.
        correctionRuleName = correctionRule.getName();
        correctionRuleVersion = correctionRule.getVersion();
        // cron4j's Predictor starts from the current time and returns the first later date the
        // pattern matches; for example, the pattern 0 * * * * evaluated at 10:15 gives 11:00 the
        // same day.
        nextExecutionTime = new Predictor(schedulingPattern).nextMatchingDate();
        streamId = correctionExecVO.getStreamId();
        streamName = correctionExecVO.getStreamName();
        nodeId = correctionExecVO.getNodeId();
        nodeName = correctionExecVO.getNodeName();
        storage = correctionExecVO.getStorage();
        // The starting state comes from a constant defined in CorrectionAction, not from the
        // NOTSTARTED default of the execution entity.
        state = CorrectionAction.STATE_SCHEDULED;
    }

    public Long getScheduledExecutionId()
    {
        return scheduledExecutionId;
    }

    public void setScheduledExecutionId(Long scheduledExecutionId)
    {
        this.scheduledExecutionId = scheduledExecutionId;
    }

    public Long getExecutionId()
    {
        return executionId;
    }

    public void setExecutionId(Long executionId)
    {
        this.executionId = executionId;
    }

    public long getCorrectionRuleId()
    {
        return correctionRuleId;
    }

    public void setCorrectionRuleId(long correctionRuleId)
    {
        this.correctionRuleId = correctionRuleId;
    }
    
    public String getCorrectionRuleName()
    {
        return correctionRuleName;
    }

    public void setCorrectionRuleName(String correctionRuleName)
    {
        this.correctionRuleName = correctionRuleName;
    }

    public int getCorrectionRuleVersion()
    {
        return correctionRuleVersion;
    }

    public void setCorrectionRuleVersion(int correctionRuleVersion)
    {
        this.correctionRuleVersion = correctionRuleVersion;
    }

    public Date getNextExecutionTime()
    {
        return nextExecutionTime;
    }

    public void setNextExecutionTime(Date nextExecutionTime)
    {
        this.nextExecutionTime = nextExecutionTime;
    }
    
    public Date getLastExecutionTime()
    {
        return lastExecutionTime;
    }

    public void setLastExecutionTime(Date lastExecutionTime)
    {
        this.lastExecutionTime = lastExecutionTime;
    }

    public Date getCommittedTime()
    {
        return committedTime;
    }

    public void setCommittedTime(Date committedTime)
    {
        this.committedTime = committedTime;
    }

    public long getStreamId()
    {
        return streamId;
    }

    public void setStreamId(long streamId)
    {
        this.streamId = streamId;
    }

    public String getStreamName()
    {
        return streamName;
    }

    public void setStreamName(String streamName)
    {
        this.streamName = streamName;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getStorage()
    {
        return storage;
    }

    public void setStorage(String storage)
    {
        this.storage = storage;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    /**
     * Lists every field in declaration order, printing null for the ids and times that are still
     * unset.
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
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

    /**
     * The hash depends only on the class, so it stays the same when setExecutionId is called
     * and remains consistent with equals.
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // Every instance yields 31 * 1 + getClass().hashCode(), so all entries of this class share
        // one hash bucket in a hash collection and lookups fall back to equals.
        result = PRIME * result + getClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so subclass instances are never equal to this class.
        if (getClass() != obj.getClass())
            return false;
        final ScheduledCorrectionExecutions other = (ScheduledCorrectionExecutions) obj;
        // Equality uses executionId rather than the primary key scheduledExecutionId. Entries
        // built by the constructor all have a null executionId and are equal only to themselves
        // until it is set.
        if (executionId == null)
        {
            return false;
        }
        else if (!executionId.equals(other.executionId))
            return false;
        // Reached only when both executionId values are equal Longs; for example, two entries with
        // executionId 7 are equal even when their scheduledExecutionId values differ, while an
        // entry whose executionId is 7 is not equal to one whose executionId is null.
        return true;
    }
}
