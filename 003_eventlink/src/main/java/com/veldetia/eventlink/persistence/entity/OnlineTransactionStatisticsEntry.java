/*
 * Entity over OE_TRANSACTION_STATS that adds a period start to the mapping it inherits from
 * OnlineTransactionStatistics.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Statistics row of one period, starting at periodStartTime.
 */
@Entity
@Table(name = "OE_TRANSACTION_STATS")
public class OnlineTransactionStatisticsEntry extends OnlineTransactionStatistics
{
    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "PERIODSTARTTIME")
    private Date periodStartTime;
}
