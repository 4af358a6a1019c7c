/*
 * Maps one row of the ER_CORRECTION_EXECUTIONS table as a JPA entity that records a single run of
 * a correction rule against a stream on a node, together with who started it, from which host, in
 * what storage and in what state. The full constructor fills in the descriptive fields and starts
 * the row in the NOTSTARTED state, while the key is left for the sequence to assign on insert. The
 * remaining fields are exposed through plain getters and setters, and equality and hashing rest on
 * the generated key alone.
 */
package com.veldetia.eventlink.recordcorrection.vo;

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
@Table(name = "ER_CORRECTION_EXECUTIONS")
public class CorrectionExecutionsVO implements Serializable
{
    /**
     * Initial state given by the full constructor and returned by getDefaultState; the no-argument
     * constructor does not apply it.
     */
    private static final String DEFAULT_STATE = "NOTSTARTED";

    /**
     * The key comes from the ER_EXECUTIONID_SEQ sequence one value per fetch (allocationSize 1),
     * so it is null on a new object until the entity is persisted, and equals and hashCode change
     * their answer at that point.
     */
    @Id
    @SequenceGenerator(name = "ER_EXECUTIONID_GENERATOR", sequenceName = "ER_EXECUTIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ER_EXECUTIONID_GENERATOR")
    @Column(name = "EXECUTIONID", precision = 22, scale = 0)
    private Long execId;

    /**
     * The date and time of the run, stored with timestamp precision in a non-nullable column.
     */
    @Column(name = "EXECUTIONTIME", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date execTime;

    @Column(name = "CORRECTIONRULEID", nullable = false, precision = 22, scale = 0)
    private long correctionRuleId;

    @Column(name = "CORRECTIONRULENAME", length = 50, nullable = true)
    private String correctionRuleName;

    /**
     * Rule name and version are nullable here, so version is a boxed Integer and may be null,
     * unlike the primitive ids, which hold 0 when never set.
     */
    @Column(name = "CORRECTIONRULEVERSION", nullable = true)
    private Integer correctionRuleVersion;

    @Column(name = "STREAMID", nullable = false, precision = 22, scale = 0)
    private long streamId;

    @Column(name = "STREAMNAME", length = 50, nullable = false)
    private String streamName;

    @Column(name = "NODEID", nullable = false, precision = 22, scale = 0)
    private long nodeId;

    @Column(name = "NODENAME", length = 50, nullable = false)
    private String nodeName;

    @Column(name = "STORAGE", length = 20, nullable = false)
    private String storage;

    @Column(name = "STATE", length = 20, nullable = false)
    private String state;

    @Column(name = "USERNAME", length = 30, nullable = false)
    private String userName;
    
    @Column(name = "HOST", length = 100, nullable = false)
    private String host;

    @Column(name = "LASTEXECUTIONTIME", nullable = true)
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastExecTime;

    @Column(name = "COMMITTEDTIME", nullable = true)
    @Temporal(TemporalType.TIMESTAMP)
    private Date commitedTime;

    /**
     * Needed by JPA to build instances when rows are loaded; it sets nothing, so state stays null
     * until it is set or filled from the row.
     */
    public CorrectionExecutionsVO()
    {
    }

    /**
     * Copies each argument to its field one to one, leaves execId, lastExecTime and commitedTime
     * null, and sets state to NOTSTARTED, so the caller must supply every other value.
     */
    public CorrectionExecutionsVO(final Date _execTime, long correctionRuleId, String correctionRuleName, Integer correctionRuleVersion, long streamId, String streamName, final long _nodeId, final String _nodeName,
            final String _storage, final String _userName, final String _host)
    {
        execTime = _execTime;
        this.correctionRuleId = correctionRuleId;
        this.correctionRuleName = correctionRuleName;
        this.correctionRuleVersion = correctionRuleVersion;
        this.streamId = streamId;
        this.streamName = streamName;
        nodeId = _nodeId;
        nodeName = _nodeName;
        storage = _storage;
        userName = _userName;
        host = _host;
        state = DEFAULT_STATE;
    }

    public Long getExecId()
    {
        return execId;
    }

    public void setExecId(Long execId)
    {
        this.execId = execId;
    }

    public Date getExecTime()
    {
        return execTime;
    }

    public void setExecTime(Date execTime)
    {
        this.execTime = execTime;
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

    public Integer getCorrectionRuleVersion()
    {
        return correctionRuleVersion;
    }

    public void setCorrectionRuleVersion(Integer correctionRuleVersion)
    {
        this.correctionRuleVersion = correctionRuleVersion;
    }

    /**
     * getUserName/setUserName and getUsername/setUsername read and write the same userName field,
     * so either pair can be used and both see the same value.
     */
    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Static, so the initial state can be read without an instance.
     */
    public static String getDefaultState()
    {
        return DEFAULT_STATE;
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

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getUsername()
    {
        return userName;
    }

    public void setUsername(String userName)
    {
        this.userName = userName;
    }
    
    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public Date getLastExecTime()
    {
        return lastExecTime;
    }

    public void setLastExecTime(Date lastExecTime)
    {
        this.lastExecTime = lastExecTime;
    }

    public Date getCommitedTime()
    {
        return commitedTime;
    }

    public void setCommitedTime(Date commitedTime)
    {
        this.commitedTime = commitedTime;
    }

    /**
     * Lists every field in declaration order; null references such as an unsaved execId or an
     * unset lastExecTime print as the text null.
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("CorrectionExecutionsVO [execId=");
        s.append(execId);
        s.append(", execTime=");
        s.append(execTime);
        s.append(", correctionRuleId=");
        s.append(correctionRuleId);
        s.append(", correctionRuleName=");
        s.append(correctionRuleName);
        s.append(", correctionRuleVersion=");
        s.append(correctionRuleVersion);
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
        s.append(", state=");
        s.append(state);
        s.append(", userName=");
        s.append(userName);
        s.append(", host=");
        s.append(host);
        s.append(", lastExecTime=");
        s.append(lastExecTime);
        s.append(", commitedTime=");
        s.append(commitedTime);
        s.append("]");        
        return s.toString();
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // Hash from execId only: an unsaved object with null execId hashes to 31 * 1 + 0 = 31, and
        // one with execId 5 hashes to 31 + 5 = 36, so an instance put in a hash collection before
        // persisting is found under a different hash afterwards.
        result = PRIME * result + ((execId == null) ? 0 : execId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means a subclass instance is never equal to this class, even with
        // a matching key.
        if (getClass() != obj.getClass())
            return false;
        final CorrectionExecutionsVO other = (CorrectionExecutionsVO) obj;
        // Two objects are equal when both execIds are null or both are equal Long values, so two
        // distinct unsaved instances compare equal to each other.
        if (execId == null)
        {
            if (other.execId != null)
                return false;
        }
        else if (!execId.equals(other.execId))
            return false;
        return true;
    }

}
