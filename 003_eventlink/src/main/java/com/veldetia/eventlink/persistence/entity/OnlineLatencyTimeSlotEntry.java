package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One latency time slot, from its lower to its upper bound; distribution entries refer to it by
 * TIME_SLOT_ID.
 */
@Entity
@Table(name = "OE_LATENCY_TIME_SLOT")
public class OnlineLatencyTimeSlotEntry extends AbstractEntity
{
    /**
     * An assigned key. An id of 0 counts as unsaved, so such a row equals only itself.
     */
    @Id
    @Column(name = "ID")
    private long id;

    /**
     * Both bounds are required.
     */
    @Column(name = "LOWER_BOUND", nullable = false)
    private long lowerBound;

    @Column(name = "UPPER_BOUND", nullable = false)
    private long upperBound;

    /**
     * JPA uses the implicit public no-argument constructor.
     */
    @Override
    protected Serializable getEntityId()
    {
        return id;
    }
}
