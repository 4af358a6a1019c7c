/*
 * Holds the persisted monitoring state of one stream: which stream version is current, when the
 * system last started, and the per-node logs that belong to it. The stream id is both the primary
 * key and the link to the stream; ids are stored as raw longs and wrapped in id objects on every
 * read. Node logs are reached through an unmodifiable view and are added through addNodeLog, which
 * also sets the node log's back-reference. A log counts as monitored only once both the current
 * version number and the current version id are set to non-zero values.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The named queries look a log up by stream name, load logs together with their node logs for
 * versions that some ProcessStream has as its active version, and delete logs whose stream id no
 * longer exists in Stream; because the fetch is an inner join fetch, logs without any node log are
 * left out of the second query.
 */
@NamedQueries({
  @NamedQuery(
    name = "StreamLog.findByStreamName",
    query = "select sl from StreamLog sl, Stream s where sl.streamId=s.streamId and s.name = ?1"
  ),
  
  @NamedQuery(name = "StreamLog.getMonitoredStreamLogsWithNodes",
    query = "select distinct(sl) from StreamLog sl "
    		+ "join fetch sl.nodeLogs "
    		+ "where sl.currentStreamVersionId in "
    		+ "(select distinct(ps.activeVersionId) from ProcessStream ps where ps.activeVersionId > 0)"
  ),

  @NamedQuery(name = "StreamLog.deleteOrphans",
   query = "delete from StreamLog sl where sl.streamId not in (select s.streamId from Stream s)"
  ),
})

@Table(name="EL_STREAM_LOG")
@Entity
public class StreamLog extends AbstractEntity
{
  
  // The stream's id is used directly as this entity's key, so there is at most one log per stream.
  @Id
  @Column(name="STREAMID")
  private long streamId;
  
  @Column(name="CURRENTSTREAMVERSION")
  private long currentStreamVersion;


  // Zero means no version is current yet; see isMonitored.
  @Column(name="CURRENTSTREAMVERSIONID")
  private long currentStreamVersionId;

  
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name ="LASTSTARTSYSTEM")
  private Date lastStartSystemTime;

  // mappedBy makes NodeLog the owning side, so the foreign key is written from each NodeLog's
  // streamLog reference, not from this list.
  @OneToMany(mappedBy = "streamLog", cascade = CascadeType.ALL)
  private List<NodeLog> nodeLogs = new ArrayList<NodeLog>();

  // needed by Hibernate
  protected StreamLog() { }

  /**
   * Create a new StreamLog 
   * @param streamId the id of the stream this log belongs to
   */
  public StreamLog(StreamId streamId)
  {
    this.streamId = streamId.getValue();
    // Both version fields start at zero, so a new log is not monitored until they are set.
    currentStreamVersion = 0;
    currentStreamVersionId = 0;
  }
  
  /**
   * Simple getter to get streamId
   * 
   * @return {@link StreamId} object
   */
  public StreamId getStreamId()
  {
    // A new StreamId wrapper is built on each call.
    return new StreamId(streamId);
  }

  /**
   * Simple setter to set streamId
   * 
   * @param streamId to be set
   */
  public void setStreamId(StreamId streamId)
  {
    this.streamId = streamId.getValue();   
  }

  public long getCurrentStreamVersion()
  {
    return currentStreamVersion;
  }

  public void setCurrentStreamVersion(long currentStreamVersion)
  {
    this.currentStreamVersion = currentStreamVersion;
  }

  public StreamVersionId getCurrentStreamVersionId()
  {
    return new StreamVersionId(currentStreamVersionId);
  }

  public void setCurrentStreamVersionId(StreamVersionId currentStreamVersionId)
  {
    this.currentStreamVersionId = currentStreamVersionId.getValue();
  }
  
  public Date getLastStartSystemTime()
  {
    return lastStartSystemTime;
  }

  public void setLastStartSystemTime(Date lastStartSystem)
  {
    this.lastStartSystemTime = lastStartSystem;
  }


  public List<NodeLog> getNodeLogs()
  {
    // Callers cannot add to this view; they must use addNodeLog so the back-reference is set.
    return Collections.unmodifiableList(nodeLogs);
  }

  public void setNodeLogs(List<NodeLog> nodeLogs)
  {
    // The given list is copied, but unlike addNodeLog no back-reference is set on its elements.
    this.nodeLogs = new ArrayList<NodeLog>(nodeLogs);
  }

  public void addNodeLog(NodeLog nodeLog)
  {
    // Sets the owning side first, so that the row is linked to this log when it is persisted
    // through the cascade.
    nodeLog.setStreamLog(this);
    nodeLogs.add(nodeLog);
  }

  public void clearNodeLogs()
  {
    nodeLogs.clear();
  }
  
  public boolean isMonitored()
  {
    // For example, version 3 with version id 0 gives false; both must be non-zero.
    return currentStreamVersion != 0 && currentStreamVersionId != 0;
  }

  @Override
  protected Serializable getEntityId()
  {
    // The raw long is returned boxed as the entity id.
    return streamId;
  }

  @Override
  public String toString()
  {
    return "StreamLog [streamId=" + streamId
        + ", currentStreamVersion=" + currentStreamVersion
        + ", currentStreamVersionId=" + currentStreamVersionId
        + ", lastStartSystem=" + lastStartSystemTime
        + "]";
  }  

}
