/*
 * Declares the columns shared by transaction statistics entities: a caller-assigned id, the owning
 * stream, average, maximum and minimum latency, commit, rollback and timeout counts, and a
 * transactions-per-second figure. As a mapped superclass it has no table of its own; each entity
 * subclass, such as the daily entry, gets these columns in its own table. Every metric column is a
 * non-null primitive long, so a field that is never set is written as 0 rather than left empty.
 * The stream reference is stored as a raw long and converted to and from StreamId in the
 * accessors.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class OnlineTransactionStatistics extends AbstractEntity
{

    /**
     * Hands the primitive id, boxed, back as this row's entity identity.
     */
    @Override
    protected Serializable getEntityId()
    {
        return this.id;
    }

    /**
     * Not generated, so each subclass row needs an id set by the caller before it is persisted.
     */
    @Id
    @Column(name = "ID")
    private long id;

    @Column(name = "STREAM_ID", nullable = false)
    private long streamId;

    @Column(name = "AVERAGELATENCY", nullable = false)
    private long averageLatency;

    @Column(name = "MAXIMUMLATENCY", nullable = false)
    private long maximumLatency;

    @Column(name = "MINIMUMLATENCY", nullable = false)
    private long minimumLatency;

    @Column(name = "TRANSACTIONCOMMITCOUNT", nullable = false)
    private long transactionCommitCount;

    @Column(name = "TRANSACTIONROLLBACKCOUNT", nullable = false)
    private long transactionRollbackCount;

    @Column(name = "TRANSACTIONTIMEOUTCOUNT", nullable = false)
    private long transactionTimeOutCount;

    /**
     * A whole-number long, so a caller computing a rate must round or truncate it before setting
     * it.
     */
    @Column(name = "TRANSACTIONSPERSECOND", nullable = false)
    private long transactionsPerSecond;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Builds a new StreamId wrapper on each call from the stored long.
     */
    public StreamId getStreamId()
    {
        return new StreamId(streamId);
    }

    /**
     * A null argument throws NullPointerException here; the column is non-null and cannot hold an
     * absent stream.
     */
    public void setStreamId(StreamId streamId)
    {
        this.streamId = streamId.getValue();

    }

    public long getAverageLatency()
    {
        return averageLatency;
    }

    public void setAverageLatency(long averageLatency)
    {
        this.averageLatency = averageLatency;
    }

    public long getMaximumLatency()
    {
        return maximumLatency;
    }

    public void setMaximumLatency(long maximumLatency)
    {
        this.maximumLatency = maximumLatency;
    }

    public long getMinimumLatency()
    {
        return minimumLatency;
    }

    public void setMinimumLatency(long minimumlatency)
    {
        this.minimumLatency = minimumlatency;
    }

    public long getTransactionCommitCount()
    {
        return transactionCommitCount;
    }

    public void setTransactionCommitCount(long transactionCommitCount)
    {
        this.transactionCommitCount = transactionCommitCount;
    }

    public long getTransactionRollbackCount()
    {
        return transactionRollbackCount;
    }

    public void setTransactionRollbackCount(long transactionRollbackCount)
    {
        this.transactionRollbackCount = transactionRollbackCount;
    }

    public long getTransactionTimeOutCount()
    {
        return transactionTimeOutCount;
    }

    public void setTransactionTimeOutCount(long transactionTimeOutCount)
    {
        this.transactionTimeOutCount = transactionTimeOutCount;
    }

    public long getTransactionsPerSecond()
    {
        return transactionsPerSecond;
    }

    public void setTransactionsPerSecond(long transactionsPerSecond)
    {
        this.transactionsPerSecond = transactionsPerSecond;
    }

    @Override
    public String toString()
    {
        return "OnlineTransactionStatistics [id=" + id + ", streamId=" + streamId + ", averageLatency=" + averageLatency + ", maximumLatency="
                + maximumLatency + ", minimumlatency=" + minimumLatency + ", transactionCommitCount=" + transactionCommitCount + ", transactionRollbackCount="
                + transactionRollbackCount + ", transactionTimeOutCount=" + transactionTimeOutCount + ", transactionsPerSecond=" + transactionsPerSecond + "]";

    }

}
