/*
 * JPA static metamodel for OnlineTransactionDailyStatisticsEntry; it inherits the shared
 * statistics attributes and adds typed handles for statisticsDate and upTime.
 */
package com.veldetia.eventlink.persistence.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = OnlineTransactionDailyStatisticsEntry.class)
public class OnlineTransactionDailyStatisticsEntry_ extends OnlineTransactionStatistics_
{
    public static volatile SingularAttribute<OnlineTransactionDailyStatisticsEntry, Date> statisticsDate;
    public static volatile SingularAttribute<OnlineTransactionDailyStatisticsEntry, Long> upTime;
}
