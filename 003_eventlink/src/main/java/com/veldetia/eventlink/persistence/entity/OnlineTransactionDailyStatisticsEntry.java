/*
 * Daily row of transaction statistics in OE_TRANSACTION_DAILY_STATS. The id, stream, latency and
 * count columns come from the mapped superclass, and this class adds the date the figures cover
 * plus an up-time value.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "OE_TRANSACTION_DAILY_STATS")
public class OnlineTransactionDailyStatisticsEntry extends OnlineTransactionStatistics
{

    /**
     * TIMESTAMP keeps the time of day as well as the date, so two stored values on the same
     * calendar day can still differ.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "STATISTICSDATE")
    private Date statisticsDate;

    @Column(name = "UPTIME", nullable = false)
    private long upTime;

    public OnlineTransactionDailyStatisticsEntry()
    {
        super();
    }

    public Date getStatisticsDate()
    {
        return statisticsDate;
    }

    public void setStatisticsDate(Date statisticsDate)
    {
        this.statisticsDate = statisticsDate;
    }

    public long getUpTime()
    {
        return upTime;
    }

    public void setUpTime(long upTime)
    {
        this.upTime = upTime;
    }

    @Override
    public String toString()
    {
        return "OnlineTransactionDailyStatisticsEntry [statisticsDate=" + statisticsDate + ", upTime=" + upTime + ", " + super.toString() + "]";
    }

}
