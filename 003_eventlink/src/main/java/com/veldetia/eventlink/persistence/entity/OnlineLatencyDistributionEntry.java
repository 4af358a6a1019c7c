/*
 * Maps one row of OE_LATENCY_DISTRIBUTION_ENTRY: a counter tied to a latency time slot and,
 * optionally, to a statistics record, both referenced by raw id columns rather than entity
 * associations.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "OE_LATENCY_DISTRIBUTION_ENTRY")
public class OnlineLatencyDistributionEntry extends AbstractEntity
{

    /**
     * Returns the primitive primary key, boxed, as this entity's identity.
     */
    @Override
    protected Serializable getEntityId()
    {
        return id;
    }

    @Id
    @Column(name = "ID")
    private long id;

    @Column(name = "COUNTER", nullable = false)
    private long counter;

    @Column(name = "TIME_SLOT_ID", nullable = false)
    private long timeSlotId;

    /**
     * A boxed Long because the column is nullable; a null here leaves the column empty.
     */
    @Column(name = "STATISTICS_ID", nullable = true)
    private Long statisticsId;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getCounter()
    {
        return counter;
    }

    public void setCounter(long counter)
    {
        this.counter = counter;
    }

    public long getTimeSlotId()
    {
        return timeSlotId;
    }

    public void setTimeSlotId(long timeSlotId)
    {
        this.timeSlotId = timeSlotId;
    }

    public Long getStatisticsId()
    {
        return statisticsId;
    }

    public void setStatisticsId(Long statisticsId)
    {
        this.statisticsId = statisticsId;
    }

    @Override
    public String toString()
    {
        return "OnlineLatencyDistributionEntry [id=" + id + ", counter=" + counter + ", timeSlotId=" + timeSlotId + ", statisticsId=" + statisticsId + "]";
    }
}
