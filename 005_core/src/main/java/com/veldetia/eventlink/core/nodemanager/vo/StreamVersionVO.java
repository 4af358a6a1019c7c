/*
 * Maps one row of EL_STREAM_VERSIONS: a numbered version of a stream with its default host,
 * description, user name, change time, deleted flag and optional previous version. Each version
 * belongs to a StreamVO through the stream relation. It is also the inverse side of two
 * one-to-many links, to its StreamParamVO rows and its NodeVO rows, and both links are owned on
 * the other side by a field called streamVersion. The class does not override equals or hashCode,
 * so sets of these objects compare by identity.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_STREAM_VERSIONS")
public class StreamVersionVO
{
    /**
     * Drawn from EL_STREAMVERSIONID_SEQ one value per insert, since allocationSize is 1. The field
     * is a Long, so it stays null until the row is persisted.
     */
    @Id
    @SequenceGenerator(name = "EL_STREAMVERSIONID_GENERATOR", sequenceName = "EL_STREAMVERSIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_STREAMVERSIONID_GENERATOR")
    @Column(name = "STREAMVERSIONID", unique = true, nullable = false, precision = 22, scale = 0)
    private Long streamVersionId;

    /**
     * STREAMID is written only through the stream relation below. This column is read-only, so
     * setStream sets the stored stream id, and no setter for streamId exists
     * here.
     */
    @Column(name = "STREAMID", nullable = false, insertable = false, updatable = false, precision = 22, scale = 0)
    private long streamId;

    @Column(name = "STREAMVERSION", nullable = false)
    private int streamVersion;

    @Column(name = "DEFAULTHOST", nullable = false, length = 100)
    private String defaultHost;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false, length = 7)
    private Date modificationTime;

    /**
     * columnDefinition only shapes generated DDL. How true and false are stored in the
     * one-character column is left to Hibernate's boolean mapping.
     */
    @Column(name = "DELETED", nullable = false, columnDefinition = "CHAR(1)")
    private boolean deleted;

    /**
     * The column is nullable, so null means the row names no previous version.
     */
    @Column(name = "PREVIOUSVERSION", precision = 22, scale = 0)
    private Integer previousVersion;

    /**
     * This is the writable mapping of STREAMID. The streamId field above mirrors the same column
     * and gets its value only when Hibernate loads the row.
     */
    @ManyToOne
    @JoinColumn(name = "STREAMID")
    private StreamVO stream;

    /**
     * This is the inverse side, so changing this set alone writes nothing; each StreamParamVO's
     * own key decides which version it belongs to. There is no initializer, so this is null on a
     * new object until setStreamParams is called.
     */
    @OneToMany(mappedBy = "streamVersion")
    private Set<StreamParamVO> streamParams;

    /**
     * Also an inverse side, mapped by a streamVersion property of NodeVO, so the link is written
     * from the NodeVO side and this set is null on a new object until set.
     */
    @OneToMany(mappedBy = "streamVersion")
    private Set<NodeVO> nodes;

    public Long getStreamVersionId()
    {
        return streamVersionId;
    }

    public int getStreamVersion()
    {
        return streamVersion;
    }

    public String getDefaultHost()
    {
        return defaultHost;
    }

    public String getDescription()
    {
        return description;
    }

    public String getUserName()
    {
        return userName;
    }

    public Date getModificationTime()
    {
        return modificationTime;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public Integer getPreviousVersion()
    {
        return previousVersion;
    }

    public StreamVO getStream()
    {
        return stream;
    }

    public Set<StreamParamVO> getStreamParams()
    {
        return streamParams;
    }

    public Set<NodeVO> getNodes()
    {
        return nodes;
    }

    public void setStreamVersionId(Long streamVersionId)
    {
        this.streamVersionId = streamVersionId;
    }

    public void setStreamVersion(int streamVersion)
    {
        this.streamVersion = streamVersion;
    }

    public void setDefaultHost(String defaultHost)
    {
        this.defaultHost = defaultHost;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setModificationTime(Date modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public void setPreviousVersion(Integer previousVersion)
    {
        this.previousVersion = previousVersion;
    }

    public void setStream(StreamVO stream)
    {
        this.stream = stream;
    }

    public void setStreamParams(Set<StreamParamVO> streamParams)
    {
        this.streamParams = streamParams;
    }

    public void setNodes(Set<NodeVO> nodes)
    {
        this.nodes = nodes;
    }
}
